/* Stand-in for the image-upload SDK (see README): upload options (none are used). */
package com.qiniu.android.storage;

public final class UploadOptions {
}
