// Part of the stand-in server (see StubServer): player.example:9009, the same play page as media.example:9009.
package stubserver.host;

public class PlayerExample9009 extends MediaExample9009 {
}
