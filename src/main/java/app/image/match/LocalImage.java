/*
 * Holds the hash string, file path, size and pixel count describing one image, for similarity
 * checks. toString prints every field except pixelCount.
 */
package app.image.match;

public class LocalImage {
    public String filePath;
    public long fileSize;
    public int pixelCount;
    public String sourceHashCode;

    public LocalImage(String sourceHashCode, String filePath, long fileSize, String extra) {
        this.sourceHashCode = sourceHashCode;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return "LocalImage{, sourceHashCode='" + this.sourceHashCode + '\'' + ", filePath='" + this.filePath + '\'' + ", fileSize=" + this.fileSize + '}';
    }
}
