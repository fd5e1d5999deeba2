// Stand-in for Glide's image-header reader as the app names it.
package imageheader;

public interface ByteReader {
    int readUint16() throws EndOfFileException;

    short readUnsignedByte() throws EndOfFileException;

    long skipBytes(long n);

    int readBytes(int numElems, byte[] target) throws EndOfFileException;
}
