/* A record's bytes: a writer (create, out) or a reader (reading); reads past the end throw EOFException. */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class RecordData {
    /**
     * True only for readers built from bytes.
     */
    public boolean reading;
    public DataOutputStream out;
    private ByteArrayOutputStream bytes;
    private DataInputStream in;

    /**
     * Only this factory sets bytes and out, so toByteArray and the write methods work only on a
     * writer.
     */
    public static RecordData create() {
        RecordData data = new RecordData();
        data.bytes = new ByteArrayOutputStream();
        data.out = new DataOutputStream(data.bytes);
        return data;
    }

    private RecordData() {
    }

    RecordData(byte[] data) {
        reading = true;
        in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public void writeBoolean(boolean value) {
        try {
            // The exception is swallowed; writes to a ByteArrayOutputStream do not fail.
            out.writeBoolean(value);
        } catch (IOException e) {
        }
    }

    public void writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
        }
    }

    public boolean readBoolean() throws EOFException {
        // Any nonzero byte reads as true.
        return readInt(1) != 0;
    }

    public int readByte() throws EOFException {
        // One unsigned byte cast to a signed one: 0xFF reads as -1.
        return (byte) readInt(1);
    }

    public int readInt() throws EOFException {
        return readInt(4);
    }

    private int readInt(int size) throws EOFException {
        try {
            // Four bytes are read big-endian as an int. Any IOException, including running out of
            // data, becomes EOFException, so callers handle a single type.
            return size == 1 ? in.readUnsignedByte() : in.readInt();
        } catch (IOException e) {
            throw new EOFException();
        }
    }
}
