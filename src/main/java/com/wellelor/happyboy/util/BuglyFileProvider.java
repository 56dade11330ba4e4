package com.wellelor.happyboy.util;

import androidx.core.content.FileProvider;

/**
 * 自定义的provider
 */

public class BuglyFileProvider extends FileProvider {
}
