// Part of the stand-in server (see StubServer): the notice API (http://bbs.example/api), the same
// forum data and answers as forum.example (notices are the posts of section 2014).
package stubserver.host;

public class BbsExample extends ForumExample {
}
