/*
 * Robolectric tests of the Shw.SourceDownload plugin against a local HTTP server. Each test serves
 * LIST at /live.txt on a free port, points SourcePaths.sourceDir at a temporary folder, restarts
 * the plugins and opens a PlayerActivity. It then opens the download dialog from the "扩展菜单" group,
 * types an address and presses the positive button. The checks cover the files written per genre,
 * the saved address, refused and failing addresses, and the download that repeats at the next
 * start when auto-update is ticked.
 */
package com.player.diyp2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import app.core.config.SourcePaths;
import app.ui.menu.MenuPanel;

import com.elrevik.android.andy.diy.Storage;
import com.player.activity.PlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SourceDownloadPluginTest {
    /**
     * A line ending in ",#genre#" starts a genre. The lines before the first genre go to live.txt,
     * and each genre's lines go to a file named after it, written with CRLF line ends. "CCTV 5 体育"
     * shows that spaces inside a name are kept.
     */
    private static final String LIST = "早间,http://tv/0\n央视,#genre#\nCCTV1,http://tv/1\nCCTV2,http://tv/2\n"
            + "CCTV 5 体育,http://tv/5\n"
            + "卫视,#genre#\n湖南,http://tv/3\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when url is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live.txt", exchange -> {
            byte[] body = LIST.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live.txt";
        // Set before Host.start(), because the third test shows a download can run during the
        // start.
        SourcePaths.sourceDir = folder.getRoot().getPath();
        Host.start();
        Robolectric.buildActivity(PlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** "扩展菜单" → "节目下载" opens the dialog. */
    private static AlertDialog openDialog() {
        MenuPanel panel = new MenuPanel();
        panel.menus.addAll(Host.menus());
        MenuPanel.menuIndex = 3;
        MenuPanel.childIndex = 0;
        DanyProxy.onMenuChildClicked(panel);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** "下载" with address typed in. */
    private static void submit(AlertDialog dialog, String address) {
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(address);
        // Idling runs the click's handling, but the download may finish later, hence the awaits in
        // the tests.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadWritesOneFilePerGenreAndSavesTheAddress() throws Exception {
        submit(openDialog(), url);
        // The files are read only after the saved address appears, so this test relies on the
        // address being stored once the files are written.
        Host.await(() -> url.equals(Storage.getString("Shw.SourceDownload@url", "")));
        assertEquals("早间,http://tv/0\r\n", read("live.txt"));
        assertEquals("CCTV1,http://tv/1\r\nCCTV2,http://tv/2\r\nCCTV 5 体育,http://tv/5\r\n", read("央视.txt"));
        assertEquals("湖南,http://tv/3\r\n", read("卫视.txt"));
        assertEquals("节目列表下载完成，下次启动生效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongOrFailingAddressesAreRefused() throws Exception {
        AlertDialog dialog = openDialog();
        // A non-http address is refused at once with a toast; the dialog stays open and keeps the
        // typed text.
        submit(dialog, "ftp://127.0.0.1/live.txt");
        assertEquals("下载地址错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("ftp://127.0.0.1/live.txt", ((EditText) dialog.findViewById(android.R.id.edit)).getText().toString());

        // The server answers 404 for missing.txt; the failure toast comes, and no address is
        // saved.
        submit(dialog, url.replace("live", "missing"));
        Host.await(() -> "下载节目列表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Storage.getString("Shw.SourceDownload@url", ""));
    }

    @Test
    public void tickedAutoUpdateDownloadsAgainAtTheNextStart() throws Exception {
        AlertDialog dialog = openDialog();
        // Ticks the auto-update box before submitting.
        dialog.findViewById(android.R.id.checkbox).performClick();
        submit(dialog, url);
        Host.await(() -> url.equals(Storage.getString("Shw.SourceDownload@url", "")));
        // Deleting one output and starting again shows the download repeats on its own at start.
        assertTrue(new File(folder.getRoot(), "卫视.txt").delete());

        Host.start();
        Host.await(() -> new File(folder.getRoot(), "卫视.txt").exists());
    }
}
