package sqip.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

/**
 * Started by Android with the process, before any activity, so the SDK has the application context
 * even in an activity recreated after the process was killed. It serves no content.
 */
internal class ApplicationContextProvider : ContentProvider() {
  override fun onCreate(): Boolean {
    ActivityComponentProvider.applicationContext = context!!.applicationContext
    return true
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null
  override fun getType(uri: Uri): String? = null
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null
  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
