/*
 * Extends FileProvider without adding or overriding any behaviour.
 */
package com.zm.importmall.auxiliary.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
