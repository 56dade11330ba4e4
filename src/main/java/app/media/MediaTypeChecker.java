/*
 * Decides whether a file name belongs to a media category by searching the lower-cased name for
 * known extensions, with "file" accepting any name.
 */
package app.media;

public class MediaTypeChecker {
	    /**
	     * type must not be null, because a switch on a null String throws NullPointerException; an
	     * unknown type returns false.
	     */
	    public static boolean matchesMediaType(String type, String name){
	    	switch(type) {
	    		case "image":
					String[] imgFilters = {".xbm", ".tif", ".pjp", ".jfif", ".ico", ".tiff", ".gif", ".svg", ".jpeg", 
						".svgz", ".jpg", ".webp", ".png", ".bmp", ".pjpeg", ".avif"};
					for (String s: imgFilters) {
						// This matches a substring anywhere in the name, not only at the end:
						// "Clip.MP3.bak" lower-cases to "clip.mp3.bak", which contains ".mp3", so
						// an audio check returns true.
						if (name.toLowerCase().contains(s)) return true;
					}
					return false;
				case "audio":
						String[] audioFilters = {".opus", ".flac", ".webm", ".weba", ".wav", ".ogg", ".m4a", ".oga", 
							".mid", ".mp3", ".aiff", ".wma", ".au", ".flac"};
						for (String s: audioFilters) {
							if (name.toLowerCase().contains(s)) return true;
						}
						return false;
				case "video":
						String[] movFilters = {".mov", ".mp4"};
						for (String s: movFilters) {
							if (name.toLowerCase().contains(s)) return true;
						}
						return false;
				case "file":
					return true;
				default:
					return false;
	    	}
	    }
}
