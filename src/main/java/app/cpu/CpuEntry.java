/*
 * Holds one key and value pair parsed from a /proc/cpuinfo line.
 */
package app.cpu;

/**
 * Represents an entry in cpu info
 */
public class CpuEntry {
    public String key;
    public String value;

    public CpuEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
