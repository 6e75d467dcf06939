package com.dalnolin.jiuxue.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalnolin.jiuxue.AppTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Response;

/** A course download whose length the server does not send (chunked or compressed answers). */
public class DownloadTaskTest extends AppTest {

    @Test
    public void aDownloadOfUnknownLengthFinishesAndExtracts() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("course"));
            out.write("db".getBytes());
            out.putNextEntry(new ZipEntry("a.mp3"));
            out.write("sound".getBytes());
        }
        ResponseBody body = ResponseBody.create(null, -1, new Buffer().write(zip.toByteArray()));
        List<String> finished = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void onStart(long length) {}
            public void onProgress(long progress) {
                assertEquals(0, progress);
            }
            public void onFinish(String filePath) {
                finished.add(filePath);
            }
            public void onFailure(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        };
        File file = new File(app().getCacheDir(), "course.zip");
        new DownloadTask(ApiManager.getInstance(), Response.success(body), listener, file, true).run();
        waitUntil(() -> !finished.isEmpty());

        assertEquals(file.getPath(), finished.get(0));
        assertArrayEquals("db".getBytes(), Files.readAllBytes(new File(app().getCacheDir(), "course/course").toPath()));
        assertArrayEquals("sound".getBytes(), Files.readAllBytes(new File(app().getFilesDir(), "course/a.mp3").toPath()));
    }
}
