/*
 * Stands in for the config host's data package (the settings' <dataPackage> and
 * <dataPackage_alt>: http://cdn.app.example/down/data.zip, config2.app.example:8081/down/data.zip):
 * a zip built at each request from the app's timetable data files, in the folder the system
 * property solvinix.stub.appdata names (the build passes 001_solvinix/src/main/assets/data), with
 * data.ver set to the data version the settings file announces (<dataver>), so the app finds
 * newer data than it ships. Without that folder it answers 404.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataPackage {

    static void handle(HttpExchange ex) throws IOException {
        String dir = System.getProperty("solvinix.stub.appdata");
        File[] files = dir == null ? null : new File(dir).listFiles(File::isFile);
        if (files == null) {
            StubServer.reply(ex, 404, "text/plain; charset=utf-8", "no data folder (solvinix.stub.appdata)");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                if (!f.getName().equals("data.ver")) {
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    Files.copy(f.toPath(), zip);
                    zip.closeEntry();
                }
            }
            zip.putNextEntry(new ZipEntry("data.ver"));
            zip.write(announcedDataVer().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = ex.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    /** The <dataver> of the settings file this stand-in serves. */
    static String announcedDataVer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("ad-update.xml")) {
            Matcher m = Pattern.compile("<dataver>(\\d+)</dataver>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IOException("the settings file names no <dataver>");
            }
            return m.group(1);
        }
    }
}
