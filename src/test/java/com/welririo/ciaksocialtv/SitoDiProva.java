/*
 * Runs a throwaway news site for tests. The constructor creates a temporary JSON file, fills it
 * with an empty site and starts a NewsSiteServer on a free port that reads that file. Tests then
 * rewrite the file through scrivi, using posts built by articolo or video; the server reads the
 * file again on every request, so changes show up without a restart.
 */
package com.welririo.ciaksocialtv;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import newssite.NewsSiteServer;

/** The news site's stand-in, serving a data file that each test writes: sections "Ultima ora" and "Cronaca". */
final class SitoDiProva {
    final Path dati;
    final NewsSiteServer server;

    SitoDiProva() throws IOException {
        dati = Files.createTempFile("sito", ".json");
        // Writing the file before the server starts means every request sees valid JSON rather
        // than an empty file, with no live address and no posts.
        scrivi("");
        // Port 0 lets the system pick a free port; url() returns the actual address.
        server = new NewsSiteServer(dati, 0);
    }

    void scrivi(String live, String... posts) throws IOException {
        // Values are pasted into the JSON unescaped, so a quote in live or in a title breaks it;
        // with no posts the list is [].
        String sito = "{\"live\": \"" + live + "\", \"sezioni\": ["
                + "{\"nome\": \"Ultima ora\", \"slug\": \"ultima-ora\", \"immagine\": \"\"},"
                + "{\"nome\": \"Cronaca\", \"slug\": \"cronaca\", \"immagine\": \"\"}],"
                + "\"posts\": [" + String.join(",", posts) + "]}";
        Files.write(dati, sito.getBytes(StandardCharsets.UTF_8));
    }

    static String articolo(String sezione, String titolo, long updateTime, String immagine) {
        // The slug is the lower-cased title, e.g. "Meteo" gives "meteo"; updateTime sets the
        // order, newest first.
        return "{\"sezione\": \"" + sezione + "\", \"tipo\": \"post\", \"titolo\": \"" + titolo + "\", \"immagine\": \"" + immagine + "\","
                + "\"riassunto\": \"riassunto " + titolo + "\", \"categoria\": \"\", \"citta\": \"\", \"rubrica\": \"\", \"data\": \"11/12/2026\","
                + "\"slug\": \"" + titolo.toLowerCase() + "\", \"autore\": \"\", \"fotoAutore\": \"\", \"updateTime\": " + updateTime + "}";
    }

    static String video(String sezione, String titolo, long updateTime) {
        // Marked as type cs_tv; the video address ends in the lower-cased title plus ".mp4".
        return "{\"sezione\": \"" + sezione + "\", \"tipo\": \"cs_tv\", \"titolo\": \"" + titolo + "\", \"immagine\": \"\","
                + "\"riassunto\": \"riassunto " + titolo + "\", \"format\": \"TG\", \"canale\": \"\", \"data\": \"11/12/2026\", \"spot_richiesti\": 0,"
                + "\"video\": \"https://video.example/" + titolo.toLowerCase() + ".mp4\", \"slug\": \"" + titolo.toLowerCase() + "\", \"updateTime\": " + updateTime + "}";
    }
}
