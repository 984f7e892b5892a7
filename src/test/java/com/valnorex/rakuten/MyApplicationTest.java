/*
 * Checks the application's start-up work under Robolectric. The first test checks that the
 * process-wide singletons and a language dictionary are in place. The second checks that
 * onCreate's cache cleanup deletes old and empty files while keeping the rest. The third checks
 * that switching language reloads the dictionary and stores the choice in Prefs. Each test begins
 * from the preferences set up in setUp.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import leak.ReferenceWatcher;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Before
    public void setUp() throws Exception {
        // Prefs is a singleton that outlives a single test, so each test starts from the
        // preferences StartTestSupport.freshPrefs gives.
        StartTestSupport.freshPrefs();
    }

    /** Job 1: the manifest's MyApplication ran onCreate and set up the shared parts. */
    @Test
    public void processStartSetsUpSharedParts() {
        MyApplication app = MyApplication.getInstance();
        // The instance getter must return the very Application object Robolectric created from the
        // manifest.
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertNotNull(Prefs.getInstance());
        assertNotNull(app.getOkHttpClient());
        assertNotNull(app.getPurchaseManager());
        assertNotNull(ServiceListManager.getInstance());
        assertSame(ReferenceWatcher.DEFAULT, MyApplication.getRefWatcher(app));
        assertFalse(app.getGlobalData().isLogin());
        // a lang file is loaded, with its image keys resolved
        assertNotNull(MLString.localized("#close"));
        // Keys starting with "@" resolve to drawable resource ids, while "#" keys resolve to text.
        assertEquals(R.drawable.splash_text, MLString.localizedResId("@splash_text"));
    }

    /** The start's cache cleanup removes expired and empty files and keeps the rest. */
    @Test
    public void startCleansDiskCache() throws Exception {
        MyApplication app = MyApplication.getInstance();
        File images = new File(app.getCacheDir(), "image_manager_disk_cache");
        images.mkdirs();
        // The journal file has zero bytes like the empty image beside it, yet the test expects it
        // to survive the cleanup.
        File journal = write(new File(images, "x.journal"), "");
        File oldImage = old(write(new File(images, "old.0"), "png"));
        File emptyImage = write(new File(images, "empty.0"), "");
        File emptySound = write(new File(app.getFilesDir(), "empty.aac"), "");
        File oldSound = old(write(new File(app.getFilesDir(), "old.mp3"), "mp3"));
        File sound = write(new File(app.getFilesDir(), "new.mp3"), "mp3");

        // onCreate is called a second time by hand so the cleanup runs over the files just
        // written, which did not exist when the runtime first created the application.
        app.onCreate();

        // The deletions are awaited rather than checked at once, because the cleanup may finish
        // after onCreate returns.
        StartTestSupport.waitFor(() -> !oldImage.exists() && !emptyImage.exists() && !emptySound.exists() && !oldSound.exists());
        assertTrue(journal.exists());
        assertTrue(sound.exists());
    }

    /** Job 6: switching the language loads lang_ja / lang_en and keeps the choice. */
    @Test
    public void changeLanguageLoadsDictionary() {
        MyApplication app = MyApplication.getInstance();
        // Returns true when the dictionary for the requested language was loaded.
        assertTrue(MLString.chageLang(app, LangUtil.SUPPORT_LANG.ja));
        assertEquals("閉じる", MLString.localized("#close"));
        assertEquals("ネットワークに接続できません。\nアプリを終了します。", MLString.localized("#err_network_app_close"));
        assertEquals(LangUtil.SUPPORT_LANG.ja, Prefs.getInstance().getUserLang());

        assertTrue(MLString.chageLang(app, LangUtil.SUPPORT_LANG.en));
        assertEquals("Close", MLString.localized("#close"));
        // LangUtil reads back the same choice that Prefs stored.
        assertEquals(LangUtil.SUPPORT_LANG.en, LangUtil.getUserSettingLang());
    }

    private static File old(File f) {
        // Backdates the modification time by 31 days (31 × 24 × 3600 × 1000 = 2,678,400,000 ms),
        // so the file is old enough that the test expects it removed.
        f.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        return f;
    }

    private static File write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The text is written as UTF-8 bytes, and an empty string yields a zero-length file.
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }
}
