/* A recorded ghost run: its bytes, their length and the read position. */
public final class GhostData {
    public byte[] data;
    public int length;
    public int position;
}
