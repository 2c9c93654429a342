/*
 * Tests how designs are written to .wttx files through FolderChooser_Export and read back as
 * templates through FileChooser_Import, on the emulated external storage. tap() clicks a chooser
 * row by its name, and where() reads the path label the chooser shows. export() goes from the
 * design screen's export list into the folder chooser, selects Designs/ and returns the file named
 * in the confirmation toast. An exported file holds the design's values, each followed by ';'. An
 * import checks the file's extension and content before it adds a template named after the file.
 */
package com.selmezo.filehandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.settings.design.DesignTest;
import com.selmezo.settings.design.ExportDesign;
import com.selmezo.settings.design.Main;
import com.selmezo.settings.design.Templates;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    /**
     * The folder chooser opens at this root, which export() asserts; Designs under it is the
     * folder both choosers step into.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private final File dir = new File(root, "Designs");

    @Before
    public void newProcess() {
        Host.newProcess();
    }

    /** Taps the row with this name in a folder or file chooser. */
    static void tap(ListActivity a, String name) {
        ListView lv = a.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Option) lv.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(lv).performItemClick(i);
                return;
            }
        // A missing row fails the test with its name; otherwise a wrong tap would pass unnoticed.
        throw new AssertionError(name + " not listed");
    }

    static String where(ListActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private File export(Main d, int row) throws Exception {
        ExportDesign e = DesignTest.open(d, R.id.sett_design_export_ll);
        // Row 0 of the export list is the current design, and the template rows follow it.
        shadowOf((ListView) e.findViewById(R.id.sett_design_export_lv)).performItemClick(row);
        FolderChooser_Export f = Host.started(e);
        assertEquals(root.getAbsolutePath(), where(f, R.id.folderchooser_sub));
        tap(f, "Designs/");
        f.findViewById(R.id.folderchooser_select).performClick();
        String t = ShadowToast.getTextOfLatestToast();
        assertTrue(t, t.startsWith("Design saved to "));
        // "Design saved to " has 16 characters, so the rest of the toast is the path of the
        // written file.
        return new File(t.substring(16));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void currentDesignExportedToAFolderAndImportedAsATemplate() throws Exception {
        // The negative last value checks that the sign survives the round trip, since colours with
        // an alpha of 0x80 or more are negative ints.
        int[] c = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, -12};
        DesignTest.setCurrent(c);
        dir.mkdirs();
        Main d = DesignTest.design();
        File out = export(d, 0);
        assertEquals(new File(dir, "activeDesign.wttx"), out);
        // The file holds each value followed by ';', with no line break.
        assertEquals("1;2;3;4;5;6;7;8;9;10;11;-12;", new String(Files.readAllBytes(out.toPath())));

        FileChooser_Import im = DesignTest.open(d, R.id.sett_design_import);
        tap(im, "Designs/");
        assertEquals(dir.getAbsolutePath(), where(im, R.id.filechooser_sub));
        // Back inside a folder steps up one level; it does not close the chooser.
        im.onBackPressed();
        assertEquals(root.getAbsolutePath(), where(im, R.id.filechooser_sub));
        tap(im, "Designs/");
        // The same file is imported twice: the first import takes "activeDesign", which the
        // template list below shows, so the second is named "activeDesign 2".
        tap(im, "activeDesign.wttx");
        tap(im, "activeDesign.wttx");
        assertEquals("Design activeDesign 2 imported", ShadowToast.getTextOfLatestToast());
        List<Integer> want = new ArrayList<>();
        for (int v : c) want.add(v);
        assertEquals(want, DBHelper.getInstance(im).getColorsFromTemplate("activeDesign 2"));
        ListView templates = ((Templates) DesignTest.open(d, R.id.sett_design_template_ll)).findViewById(R.id.sett_template_lv);
        assertTrue(((ArrayAdapter<String>) templates.getAdapter()).getPosition("activeDesign") >= 0);
    }

    @Test
    public void templateExportGetsAFreeFileName() throws Exception {
        int[] c = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        DBHelper.getInstance(Host.app()).addDesignTemplate("Night/Day", c);
        dir.mkdirs();
        Main d = DesignTest.design();
        // The +1 skips the current-design row; the template rows follow getDesignNames order.
        int row = DBHelper.getInstance(d).getDesignNames().indexOf("Night/Day") + 1;
        // The '/' in the template name becomes '_', and a second export to the same folder gets
        // "1" before the extension, so the first file is not overwritten.
        assertEquals(new File(dir, "Night_Day.wttx"), export(d, row));
        File second = export(d, row);
        assertEquals(new File(dir, "Night_Day1.wttx"), second);
        assertEquals("1;2;3;4;5;6;7;8;9;10;11;12;", new String(Files.readAllBytes(second.toPath())));
    }

    @Test
    public void exportToAFolderThatIsGoneClaimsNoSave() throws Exception {
        File gone = new File(root, "Gone");
        gone.mkdirs();
        ExportDesign e = DesignTest.open(DesignTest.design(), R.id.sett_design_export_ll);
        shadowOf((ListView) e.findViewById(R.id.sett_design_export_lv)).performItemClick(0);
        FolderChooser_Export f = Host.started(e);
        tap(f, "Gone/");
        // The folder is deleted after it was chosen but before select; then no toast is shown and
        // the chooser stays open.
        assertTrue(gone.delete());
        f.findViewById(R.id.folderchooser_select).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(f.isFinishing());
    }

    @Test
    public void importRefusesFilesThatAreNoDesign() throws Exception {
        dir.mkdirs();
        // Only notes.txt has the wrong extension and gets its own message. Short.wttx has three
        // values, Words.wttx holds no numbers, and Gone.wttx is deleted once listed; all three get
        // "Wrong file format".
        Files.write(new File(dir, "notes.txt").toPath(), "1;2;3;4;5;6;7;8;9;10;11;12;".getBytes());
        Files.write(new File(dir, "Short.wttx").toPath(), "1;2;3;".getBytes());
        Files.write(new File(dir, "Words.wttx").toPath(), "red;green;".getBytes());
        Files.write(new File(dir, "Gone.wttx").toPath(), "1;2;3;4;5;6;7;8;9;10;11;12;".getBytes());
        FileChooser_Import im = DesignTest.open(DesignTest.design(), R.id.sett_design_import);
        tap(im, "Designs/");
        int before = DBHelper.getInstance(im).getDesignNames().size();
        tap(im, "notes.txt");
        assertEquals("That is not a design file", ShadowToast.getTextOfLatestToast());
        tap(im, "Short.wttx");
        assertEquals("Wrong file format", ShadowToast.getTextOfLatestToast());
        tap(im, "Words.wttx");
        assertEquals("Wrong file format", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "Gone.wttx").delete()); // removed while listed: it cannot be opened
        tap(im, "Gone.wttx");
        assertEquals("Wrong file format", ShadowToast.getTextOfLatestToast());
        // None of the refused files adds a template.
        assertEquals(before, DBHelper.getInstance(im).getDesignNames().size());
    }
}
