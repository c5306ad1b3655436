package video.sphere;

import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.zip.Inflater;

/**
 * Parses the mesh data and creates a SphereMesh.
 */
public final class SphereParser
{
	/**
	 * Inverts the zig-zag encoding of a signed value.
	 * @param value The value to decode
	 * @return The decoded signed value
	 */
	public static int zigZagDecode(int value)
	{
		// Example: 0 → 0, 1 → -1, 2 → 1, 3 → -2. The shift halves the value, and the xor with
		// -(value & 1) turns odd values negative.
		return (value >> 1) ^ (-(value & 1));
	}

	/**
	 * Parses a mesh box.
	 * @param reader byte array reading for mesh box
	 * @return a mesh list, or null if the data is invalid
	 */
	public static SphereMesh.MeshList readMeshList(ParsableByteArray reader)
	{
		// Layout: a float table, then delta-coded entries, then meshes. The caps bound the arrays
		// allocated from counts read from the data.
		int coordinateCount = reader.readInt();
		if (coordinateCount < 0 || coordinateCount > 10000)//Block the lag bomb
		{
			return null;
		}
		float[] coordinates = new float[coordinateCount];
		for (int j = 0; j < coordinateCount; ++j)
		{
			coordinates[j] = reader.readFloat();
		}
		int uniqueEntryCount = reader.readInt();
		if (uniqueEntryCount < 0 || uniqueEntryCount > 32000)//Block the lag bomb
		{
			return null;
		}
		//The count of values to decode is 3 (position) + 2 (texcoord)
		float[] decodedEntries = new float[uniqueEntryCount * 5];
		// Start to read encoded unique entries parts
		int encodedEntryBitLength = (int)Math.ceil(Math.log(coordinateCount * 2.0) / Math.log(2));
		// Shares reader's array and starts at its byte position. reader itself does not
		// advance past the bit-coded data, so readMeshBoxes moves on by box size.
		ParsableBitArray bitReader = new ParsableBitArray(reader.getData());
		bitReader.setPosition(reader.getPosition() * 8);		// unique entries with 5 components each, delta coded per component
		int[] initialValues = new int[5];
		int componentIndex = 0;
        for (int i = 0; i < uniqueEntryCount; i++) 
        {
            for (int j = 0; j < 5; j++) 
            {
                int encodedValue = bitReader.readBits(encodedEntryBitLength);
                // Each of the five components is delta-coded against the same component of the
                // previous entry, starting from 0.
                int value = zigZagDecode(encodedValue) + initialValues[j];
                if (value >= coordinateCount || value < 0) //Block the lag bomb
                {
                    return null;
                }
                decodedEntries[componentIndex++] = coordinates[value];
                initialValues[j] = value;
            }
        }
        // align to the next byte
        bitReader.setPosition((bitReader.getPosition() + 0x7) & (~0x7));

		// The alignment above rounds the bit position up to a multiple of 8, for example 13 to 16.
		// A 32-bit read can come back negative as an int, which the check below rejects.
		int meshCount = bitReader.readBits(32);
		// each mesh needs at least 48 bits for its texture id, draw mode and index count
		if (meshCount < 0 || meshCount > bitReader.bitsLeft() / 48)
		{
			return null;
		}
		SphereMesh.Mesh[] meshes = new SphereMesh.Mesh[meshCount];
		for (int i = 0; i < meshCount; i++) 
		{
			int textureId = bitReader.readBits(8);
			int drawMode = bitReader.readBits(8);
			int indicesLength = bitReader.readBits(32);
			if (indicesLength < 0 || indicesLength > 128000) // Block the lag bomb
			{
				return null;
			}
			// Index deltas use ceil(log2(2 * uniqueEntryCount)) bits, so 1000 entries give 11
			// bits. The running index restarts at 0 for every mesh.
			int maxBitLength = (int) Math.ceil(Math.log(2.0 * uniqueEntryCount) / Math.log(2));
			// The 128000 cap keeps these arrays at most 384000 and 256000 floats, and the 3:2
			// ratio satisfies the Mesh constructor check.
			float[] vertices = new float[indicesLength * 3];
			float[] textureCoords = new float[indicesLength * 2];
			int value = 0;
			for (int j = 0; j < indicesLength; j++) //looping for index len
			{
				value = value + zigZagDecode(bitReader.readBits(maxBitLength));
				if (value < 0 || value >= uniqueEntryCount)//Block the lag bomb
				{
					return null;
				}
				vertices[j * 3 + 0] = decodedEntries[value * 5 + 0];
				vertices[j * 3 + 1] = decodedEntries[value * 5 + 1];
				vertices[j * 3 + 2] = decodedEntries[value * 5 + 2];
				textureCoords[j * 2] = decodedEntries[value * 5 + 3];
				textureCoords[j * 2 + 1] = decodedEntries[value * 5 + 4];
			}
			meshes[i] = new SphereMesh.Mesh(drawMode, vertices, textureCoords, textureId);
		}
		return new SphereMesh.MeshList(meshes);
	}

	/**
	 * Iterates over the boxes in the reader and parses every mesh box into a MeshList.
	 * @param reader
	 * @return the mesh lists, or null if the data is invalid
	 */
	public static ArrayList<SphereMesh.MeshList> readMeshBoxes(ParsableByteArray reader)
	{
		ArrayList<SphereMesh.MeshList> meshLists = new ArrayList<SphereMesh.MeshList>();
		// Each box is a 4-byte size counted from the box start, followed by a 4-byte type.
		int boxPos = reader.getPosition();
		int endPos = reader.limit();
		while (boxPos < endPos)
		{
			int newPos = boxPos + reader.readInt();
			// Zero or negative sizes, including a sum that wraps past Integer.MAX_VALUE, fail the
			// first test, so the loop always moves forward. A size reaching past endPos is
			// rejected.
			if (newPos <= boxPos || newPos > endPos)
			{
				return null;
			}
			int boxType = reader.readInt();
			if (boxType == 0x6d657368) // mesh
			{
                SphereMesh.MeshList meshList = readMeshList(reader);
                if (meshList == null)
                {
                    return null;
                }

                meshLists.add(meshList);
			}
			// Jumps by the declared size whatever readMeshList consumed; non-mesh boxes are
			// skipped the same way.
			reader.setPosition(newPos);
			boxPos = newPos;
		}
		// The list can be empty when no mesh box exists, and parse rejects that case.
		return meshLists;
	}
	/**
	 * Parses the mesh data of a box, inflating it first if it is compressed.
	 * @param bitReader box reader oriented
	 * @return the mesh lists, or null if the data is invalid
	 */
	public static ArrayList<SphereMesh.MeshList> readSphereBox(ParsableByteArray bitReader)
	{

		int version = bitReader.readUnsignedByte();
		// only version 0 is handled
		if (version != 0)
		{
			return null;
		}
		bitReader.skipBytes(7);// skip the remaining header bytes
        ArrayList<SphereMesh.MeshList> completeMesh;
        // The value is compared with the four-character codes dfl8 and raw; any other value gives
        // null.
        int encoding = bitReader.readInt();
		if (encoding ==  0x64666c38) // dfl8
		{
			ParsableByteArray inflated = new ParsableByteArray();
			//The nowrap option tells the Inflater that it should not expect any ZLIB header
			// in the data.
			Inflater inflater = new Inflater(true);
			try
			{
				// The rest of the box is inflated into a new reader, which replaces bitReader, so the
				// box offsets that follow are relative to the inflated data.
				if (!Util.inflate(bitReader, inflated, inflater))
				{
					return null;
				}
			} 
			finally 
			{
				// end() frees the inflater's native resources on both success and failure.
				inflater.end();
			}
			bitReader = inflated;
			completeMesh = readMeshBoxes(bitReader);
		}
		else if (encoding ==  0x72617720) // raw
		{
			completeMesh = readMeshBoxes(bitReader);
		}
		else
		{
			completeMesh = null;
		}
		return completeMesh;
	}

	/**
	 * Iterates over the boxes until it reaches a ytmp or mshp box and parses it.
	 * @param bitReader box reader oriented
	 * @return the mesh lists, or null if no such box is found or the data is invalid
	 */
	public static ArrayList<SphereMesh.MeshList> findSphereBox(ParsableByteArray bitReader)
	{
		// skip size and type
		bitReader.skipBytes(8);
		// Assumes the reader started at position 0 on the proj box header, as hasValidHeader
		// leaves it.
		int boxPos = bitReader.getPosition();
		int endPos = bitReader.limit();
		while (boxPos < endPos)
		{
			int newPos = boxPos + bitReader.readInt();
			if (newPos <= boxPos || newPos > endPos)
			{
				return null;
			}
			int boxType = bitReader.readInt();
			if (boxType == 0x79746d70) // ytmp
			{
				// Limit the reader to the end of this box.
				bitReader.setLimit(newPos);
				return readSphereBox(bitReader);
			}
			if (boxType == 0x6d736870) // mshp
			{
				// As with ytmp, the limit keeps readMeshBoxes inside this box, since it stops at
				// limit().
				bitReader.setLimit(newPos);
				return readSphereBox(bitReader);
			}
			bitReader.setPosition(newPos);
			boxPos = newPos;
		}
		return null;
	}
	/**
	 * Parses the mesh data.
	 * @param data The buffer to parse.
	 * @param projection The projection type.
	 * @return The corresponding sphere mesh, or null if the data is invalid.
	 */
	public static SphereMesh parse(byte[] data, int projection)
	{
		ArrayList<SphereMesh.MeshList> completeMesh = null;
		ParsableByteArray reader;

		reader = new ParsableByteArray(data);
        try {
            // hasValidHeader resets the position to 0 either way. Without a proj header, the data
            // is read as the body of a ytmp or mshp box.
            if (hasValidHeader(reader))
            {
                completeMesh = findSphereBox(reader);
            }
            else
            {
            completeMesh = readSphereBox(reader);
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // malformed data, completeMesh stays null
        }

		// Reads past the end of the array throw ArrayIndexOutOfBoundsException from the readers
		// and arrive here as null.
		if (completeMesh == null)
		{
			return null;
		}
		switch (completeMesh.size())
		{
		// One list serves both eyes and two lists give main and secondary; zero or more than two
		// are rejected.
		case 1:
			return new SphereMesh(completeMesh.get(0), projection);
		case 2:
			return new SphereMesh(completeMesh.get(0), completeMesh.get(1), projection);
		default:
			return null;
		}
	}

	/**
	 * Returns whether the buffer starts with a proj box. The reader position is reset to 0.
	 * @param reader The data reader.
	 */
	public static boolean hasValidHeader(ParsableByteArray reader)
	{
		// Needs at least 8 bytes; a shorter buffer throws here, which parse turns into null.
		reader.skipBytes(4);
		int type = reader.readInt();
		reader.setPosition(0);
		return type == 0x70726f6a; // proj
	}
}
