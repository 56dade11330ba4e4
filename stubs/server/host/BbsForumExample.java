// Part of the stand-in server (see StubServer): the forum's file host (bbs.forum.example/api):
// uploads and downloads, over the same forum data as forum.example.
package stubserver.host;

public class BbsForumExample extends ForumExample {
}
