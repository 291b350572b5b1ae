/*
 * A FilenameFilter that hands each accept decision to BetShareManager.Companion.deleteCachedFile,
 * passing the directory and the entry name unchanged.
 */
package com.calbeza.sharemodule;

import java.io.File;
import java.io.FilenameFilter;

public final class ShareFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        return BetShareManager.Companion.deleteCachedFile(file, str);
    }
}
