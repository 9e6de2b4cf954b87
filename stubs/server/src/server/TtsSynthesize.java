// Stand-in text-to-speech service (not part of the app): answers POST /v1beta1/text:synthesize as
// the app's GCPTTS sends it. It speaks the SSML's text with espeak-ng in the voice's language and
// gender, mixes in the <media><audio src> clips (AMR-NB or WAV) it fetches, placed as their
// <media begin, repeatDur, fadeInDur, soundLevel> say, with sox, and replies {"audioContent":"<base64 MP3>"}.
// The same request gives the same audio (sox -R). Needs Debian's espeak-ng, sox and libsox-fmt-mp3.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class TtsSynthesize implements HttpHandler {
    private static final Pattern MEDIA = Pattern.compile("<media([^>]*)>(.*?)</media>", Pattern.DOTALL);
    private static final Pattern AUDIO = Pattern.compile("<audio[^>]*?\\bsrc=\"([^\"]*)\"[^>]*?(/>|>.*?</audio>)", Pattern.DOTALL);
    private static final Pattern BREAK = Pattern.compile("<break[^>]*?\\btime=\"([^\"]*)\"");

    /** Answered on a thread of its own: the clips may be fetched from this same server. */
    @Override
    public void handle(HttpExchange exchange) {
        new Thread(() -> answer(exchange)).start();
    }

    private void answer(HttpExchange exchange) {
        int code = 200;
        String reply;
        Path dir = null;
        try {
            dir = Files.createTempDirectory("tts");
            // No API key or OAuth token is checked here, unlike the Google Cloud Text-to-Speech
            // service, which refuses requests without valid credentials.
            Map<?, ?> request = (Map<?, ?>) Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The audio is always MP3 and audioConfig.audioEncoding is never read, whereas the
            // Google service returns audioContent in the encoding the request asks for, such as
            // LINEAR16 or OGG_OPUS.
            reply = Json.write(Json.obj("audioContent", Base64.getEncoder().encodeToString(synthesize(request, dir))));
        } catch (Exception e) {
            code = 400;
            // Every failure becomes a 400, including a missing espeak-ng or sox; the Google
            // service answers its own faults with 5xx codes and also puts a status field in its
            // error object.
            reply = Json.write(Json.obj("error", Json.obj("code", 400, "message", String.valueOf(e))));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] data = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, data.length);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dir != null) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] synthesize(Map<?, ?> request, Path dir) throws Exception {
        Map<?, ?> input = (Map<?, ?>) request.get("input");
        Map<?, ?> voice = (Map<?, ?>) request.get("voice");
        Map<?, ?> config = (Map<?, ?>) request.get("audioConfig");
        String ssml = (String) input.get("ssml");
        String rate = (String) config.get("sampleRateHertz");

        List<Path> tracks = new ArrayList<>();
        Matcher media = MEDIA.matcher(ssml);
        while (media.find()) {
            Matcher audio = AUDIO.matcher(media.group(2));
            if (audio.find())
                tracks.add(clip(unescape(audio.group(1)), media.group(1), rate, dir, tracks.size()));
        }
        String rest = MEDIA.matcher(ssml).replaceAll(" ");
        String text = unescape(rest.replaceAll("<[^>]*>", " ")).trim();
        if (!text.isEmpty() || tracks.isEmpty())
            tracks.add(speech(text, rest, voice, config, rate, dir));

        Path out = dir.resolve("out.mp3");
        List<String> mix = new ArrayList<>(List.of("sox", "-R"));
        if (tracks.size() > 1)
            mix.add("-m");
        for (Path track : tracks)
            mix.addAll(List.of("-v", "1", track.toString()));
        mix.add(out.toString());
        run(mix);
        return Files.readAllBytes(out);
    }

    /** The text in the voice's language and gender; no text gives the silence of its breaks. */
    private static Path speech(String text, String ssml, Map<?, ?> voice, Map<?, ?> config, String rate, Path dir) throws Exception {
        Path out = dir.resolve("speech.wav");
        if (text.isEmpty()) {
            double pause = 0;
            Matcher br = BREAK.matcher(ssml);
            while (br.find())
                pause += seconds(br.group(1));
            run(List.of("sox", "-R", "-n", "-r", rate, "-c", "1", out.toString(), "trim", "0", String.valueOf(pause)));
            return out;
        }
        Path textFile = dir.resolve("speech.txt"), raw = dir.resolve("speech-raw.wav");
        Files.writeString(textFile, text);
        String gender = String.valueOf(voice.get("ssmlGender"));
        // The espeak-ng voice comes only from languageCode and ssmlGender; voice.name is ignored,
        // though in the Google service it selects one specific voice.
        String name = String.valueOf(voice.get("languageCode")).toLowerCase()
                + (gender.equals("FEMALE") ? "+f3" : gender.equals("MALE") ? "+m3" : "");
        float speakingRate = Float.parseFloat((String) config.get("speakingRate"));
        float pitch = Float.parseFloat((String) config.get("pitch"));
        run(List.of("espeak-ng", "-v", name, "-s", String.valueOf(Math.round(175 * speakingRate)),
                "-p", String.valueOf(Math.round(50 + 2.5f * pitch)), "-f", textFile.toString(), "-w", raw.toString()));
        run(List.of("sox", "-R", raw.toString(), "-r", rate, "-c", "1", out.toString()));
        return out;
    }

    /** The fetched clip as one track: repeated over repeatDur, faded in, at soundLevel, from begin. */
    private static Path clip(String url, String attributes, String rate, Path dir, int index) throws Exception {
        byte[] data;
        try (InputStream in = new URL(url).openStream()) {
            data = in.readAllBytes();
        }
        Path src = dir.resolve("clip" + index), norm = dir.resolve("clip" + index + ".wav"), out = dir.resolve("track" + index + ".wav");
        Files.write(src, data);
        String type = new String(data, 0, Math.min(5, data.length), StandardCharsets.ISO_8859_1).equals("#!AMR") ? "amr-nb" : "wav";
        run(List.of("sox", "-R", "-t", type, src.toString(), "-r", rate, "-c", "1", norm.toString()));

        List<String> cmd = new ArrayList<>(List.of("sox", "-R", norm.toString(), out.toString()));
        double repeatDur = seconds(attribute(attributes, "repeatDur"));
        if (repeatDur > 0) {
            double length = Double.parseDouble(run(List.of("soxi", "-D", norm.toString())).trim());
            cmd.addAll(List.of("repeat", String.valueOf((int) Math.ceil(repeatDur / length)), "trim", "0", String.valueOf(repeatDur)));
        }
        double fadeIn = seconds(attribute(attributes, "fadeInDur"));
        if (fadeIn > 0)
            cmd.addAll(List.of("fade", "t", String.valueOf(fadeIn)));
        String level = attribute(attributes, "soundLevel");
        if (level != null)
            cmd.addAll(List.of("gain", level.replace("dB", "").replace("+", "")));
        double begin = seconds(attribute(attributes, "begin"));
        if (begin > 0)
            cmd.addAll(List.of("pad", String.valueOf(begin)));
        run(cmd);
        return out;
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
        return m.find() ? m.group(1) : null;
    }

    /** "1.5s" or "300ms" in seconds; null is 0. */
    private static double seconds(String time) {
        if (time == null)
            return 0;
        return time.endsWith("ms") ? Double.parseDouble(time.substring(0, time.length() - 2)) / 1000
                : Double.parseDouble(time.replace("s", ""));
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Runs the command; its output, or an IOException with it when the command fails. */
    private static String run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0)
            throw new IOException(command.get(0) + " failed: " + output);
        return output;
    }
}
