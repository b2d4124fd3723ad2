// Stand-in for the NuData 3DS widget's transaction status (the real widget can't be had here).
package com.nds.nudetect

enum class TransactionStatus {
  SUCCESS,
  CHALLENGE_REQUIRED,
  FAILURE
}
