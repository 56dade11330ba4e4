// Part of the stand-in server (see StubServer): lhttp.qingting.fm, the live-stream fallback
// /live/<tid>/64k.mp3 of a channel without its own link, served as radio.example's streams.
package stubserver.host;

public class LhttpQingtingFm extends RadioExample {
}
