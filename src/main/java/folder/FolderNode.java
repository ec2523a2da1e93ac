/*
 * Groups songs into a folder tree. Each song's parent directory is split on "/", and the walk goes
 * down from a root named "/", creating one node per segment that is not yet present. The song is
 * attached to the deepest node of that walk. Children keep the order in which they were first
 * seen. getMusicCount counts only a node's own songs, while getFolderCount counts the direct
 * sub-folders that hold a song anywhere below them.
 */
package folder;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A folder of the tree built from song paths: its songs and its sub-folders.
 */
public class FolderNode {

    private final String path;
    private final String name;
    private final FolderNode parent;
    private final Map<String, FolderNode> children = new LinkedHashMap<>();
    private final List<Music> musics = new ArrayList<>();

    public FolderNode(String path, FolderNode parent) {
        this.path = path;
        this.parent = parent;
        String folderName = new File(path).getName();
        // File("/").getName() is empty, so the root's name falls back to its path "/".
        this.name = folderName.isEmpty() ? path : folderName;
    }

    /** Builds the tree of these songs under a root node "/". */
    public static FolderNode build(List<Music> musics) {
        FolderNode root = new FolderNode("/", null);
        for (Music music : musics) {
            // getParent is null for a bare name such as "song.mp3", and such songs are left out of
            // the tree.
            String dir = new File(music.getPath()).getParent();
            if (dir == null) {
                continue;
            }
            FolderNode node = root;
            StringBuilder current = new StringBuilder();
            // For "/sdcard/Music/a.mp3" the directory "/sdcard/Music" splits into "", "sdcard" and
            // "Music". The empty part is skipped, so nodes "/sdcard" and "/sdcard/Music" are found
            // or made.
            for (String part : dir.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                // The node path is rebuilt from the non-empty segments only, so a doubled slash in
                // the song path collapses to one.
                current.append('/').append(part);
                // Children are keyed by segment name within their parent, so every song in the
                // same directory reuses the same node.
                FolderNode child = node.children.get(part);
                if (child == null) {
                    child = new FolderNode(current.toString(), node);
                    node.children.put(part, child);
                }
                node = child;
            }
            // A song whose directory is "/" has no segments and lands on the root itself.
            node.musics.add(music);
        }
        return root;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public FolderNode getParent() {
        return parent;
    }

    public List<FolderNode> getChildren() {
        // Returns a copy of the children, while getMusics returns the live list.
        return new ArrayList<>(children.values());
    }

    public List<Music> getMusics() {
        return musics;
    }

    public int getMusicCount() {
        return musics.size();
    }

    public int getFolderCount() {
        int count = 0;
        for (FolderNode child : children.values()) {
            if (child.hasMusic()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Searches depth first and stops at the first folder found with songs.
     */
    private boolean hasMusic() {
        if (!musics.isEmpty()) {
            return true;
        }
        for (FolderNode child : children.values()) {
            if (child.hasMusic()) {
                return true;
            }
        }
        return false;
    }
}
