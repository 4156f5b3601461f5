/*
 * Checks that Md5Util.fileMd5 returns the lowercase hex MD5 digest of a file's bytes, and null
 * when the path does not exist.
 */
package com.calretor.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class Md5UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileMd5IsTheHexDigestOfTheContentOrNullWithoutFile() throws Exception {
        File file = folder.newFile("libffmpeg.so");
        Files.write(file.toPath(), "abc".getBytes("US-ASCII"));

        // The expected value is the MD5 of the three ASCII bytes of "abc", written as 32 lowercase
        // hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.fileMd5(file.getPath()));
        assertNull(Md5Util.fileMd5(folder.getRoot() + "/missing.so"));
    }
}
