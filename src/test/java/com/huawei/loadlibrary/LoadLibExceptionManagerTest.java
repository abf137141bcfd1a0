/*
 * Checks that LoadLibExceptionManager.loadLib returns true for a library that loads and false for
 * one that does not, and that each failure appends exactly one line to the report file whose path
 * the class keeps in its static FILENAME field.
 */
package com.huawei.loadlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadLibExceptionManagerTest
{
    @Test
    public void missingLibraryIsReportedAndPresentOneLoads() throws Exception
    {
        assertTrue(LoadLibExceptionManager.loadLib("PELog"));

        // the report folder is fixed when the class loads, possibly in an earlier test
        File report = new File(ReflectionHelpers.<String>getStaticField(LoadLibExceptionManager.class, "FILENAME"));
        // Counting the lines before the failing load lets the check hold even when earlier tests
        // have already written to the same report.
        int before = lines(report).size();
        assertFalse(LoadLibExceptionManager.loadLib("NoSuchLib"));
        List<String> after = lines(report);
        assertEquals(before + 1, after.size());
        assertTrue(after.get(before), after.get(before).contains("\t\tFailed to load library: NoSuchLib On:"));
    }

    private static List<String> lines(File file) throws Exception
    {
        // A report that does not exist yet counts as zero lines, and ISO-8859-1 maps every byte to
        // a character, so reading never fails on unexpected bytes.
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)
                : Collections.<String>emptyList();
    }
}
