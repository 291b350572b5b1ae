/*
 * A FilenameFilter whose accept result comes entirely from ShareCardView.deleteShareFile for each
 * directory entry.
 */
package com.calbeza.sharemodule;

import java.io.File;
import java.io.FilenameFilter;

public final class ShareDirectoryFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        return ShareCardView.deleteShareFile(file, str);
    }
}
