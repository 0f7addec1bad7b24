/*
 * Extends FileProvider and adds nothing, so the app gets a provider class of its own under its
 * package.
 */
package com.pelmetor.sharetransferfile.activities.send.files;

import android.support.v4.content.FileProvider;

public class SendFileProvider extends FileProvider {

}
