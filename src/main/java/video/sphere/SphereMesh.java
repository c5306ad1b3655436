package video.sphere;

import com.google.android.exoplayer2.util.Assertions;

/**
 * Represents a mesh in 3D space.
 */
public final class SphereMesh 
{
	/** Represents a mesh with support for multiple texture layers. */
	public static final class Mesh 
	{
		/** Vertex mode. */
		public final int mode;
		/** Vertex buffer. */
		public final float[] vertices;
		/** Texture coordinate buffer. */
		public final float[] texCoords;
		/** The texture identifier. */
		public final int textureId;
		/**
		 * Instantiates a new mesh.
		 *
		 * @param mode The vertex mode.
		 * @param vertices The vertex buffer.
		 * @param texCoords The texture coordinate buffer. Capacity must be 2/3 of
		 *     {@code vertices}.
		 * @param textureId The texture identifier.
		 */
		public Mesh(int mode, float[] vertices, float[] texCoords, int textureId) 
		{
			this.mode = mode;
			// Three floats per vertex and two per texture coordinate; the long products avoid int
			// overflow. Example: 4 vertices need 12 and 8 floats, and 12 * 2 = 8 * 3.
			Assertions.checkArgument(vertices.length * 2L == texCoords.length * 3L);

            this.vertices = vertices;
            this.texCoords = texCoords;
            this.textureId = textureId;
		}

		/**
		 * @return The number of vertices in this mesh.
		 */
		public int getVertexCount() 
		{
			//initialization constructor will make the vertices not null
			return vertices.length / 3;
		}
	}
	
	/**
	 * Represents a list of meshes.
	 *
	 * <p>This class is immutable.
	 */
	public static final class MeshList
	{
		public final Mesh[] meshes;
		public MeshList(Mesh... meshes) 
		{
			this.meshes = meshes;
		}
		/**
		 * Returns the mesh at {@code index}.
		 *
		 * @param index the index of the desired mesh.
		 * @return The associated mesh.
		 * @throws IndexOutOfBoundsException If {@code index} is outside the bounds
		 *     of the list.
		 */
		public Mesh getMesh(int index) 
		{
			return meshes[index];
		}
		/** Returns the number of meshes in the list. */
		public int getMeshCount() 
		{
			return meshes.length;
		}
	}

	/** The projection type. */
	public final int projection;
	/**
	 * Whether the same mesh list is used for both eyes.
	 */
	public final boolean singleMesh;

	/** The left and right eye meshes. */
	public final MeshList mainMesh;
	public final MeshList secondaryMesh;

	/**
	 * Creates a SphereMesh that uses the same mesh list for both eyes.
	 *
	 * @param mainMesh Mesh used for the view of the eye.
	 */
	public SphereMesh(MeshList mainMesh, int projection) 
	{
		this(mainMesh, mainMesh, projection);
	}

	public SphereMesh(MeshList mainMesh, MeshList secondaryMesh, int projection) 
	{
		this.mainMesh = mainMesh;
		this.secondaryMesh = secondaryMesh;
		this.projection = projection;
		// This is a reference comparison, so two distinct lists with equal contents still count as
		// separate meshes.
		singleMesh = mainMesh == secondaryMesh;
	}
/**
 * Makes an UV sphere with the specified parameters.
 *
 * @param radius The sphere radius.
 * @param latitudes The number of vertical divisions. Must be at least 1.
 * @param longitudes The number of horizontal divisions. Must be at least 1.
 * @param verticalFovDegrees The vertical field of view in degrees. Can be up to 180.
 * @param horizontalFovDegrees The horizontal field of view in degrees. Can be up to 360.
 */
	public static SphereMesh createSphere(float radius, int latitudes, int longitudes,
											  float verticalFovDegrees, float horizontalFovDegrees, int projection)
		{
			Assertions.checkArgument(radius > 0);
			Assertions.checkArgument(latitudes >= 1);
			Assertions.checkArgument(longitudes >= 1);
			Assertions.checkArgument(verticalFovDegrees > 0 && verticalFovDegrees <= 180);
			Assertions.checkArgument(horizontalFovDegrees > 0 && horizontalFovDegrees <= 360);
			float verticalFovRads = (float)Math.toRadians(verticalFovDegrees);
			float horizontalFovRads = (float)Math.toRadians(horizontalFovDegrees);

			//computing longitudinal and latitudinal angles
			float latitudeSpanRads = verticalFovRads / latitudes;
			float longitudeSpanRads = horizontalFovRads / longitudes;

			// Vertices are laid out in rows starting from the south pole and moving north.
			// Each row holds two vertices per longitude line plus two extra vertices that
			// join it to the neighbouring rows.
			int vertexCount = ((longitudes + 1) * 2 + 2) * latitudes;
			// Each row holds (longitudes + 1) * 2 vertices plus 2 duplicates. The default sphere
			// (36, 72) gives 148 * 36 = 5328 vertices, 15984 position floats and 10656 texture
			// floats.
			float[] vertices = new float[vertexCount * 3];
			float[] textureCoords = new float[vertexCount * 2];

			int v = 0;
			int t = 0;
			for (int i = 0; i < latitudes; i++)
			{
				// Latitudes run from -verticalFov/2 to +verticalFov/2, so the band is centred on
				// the equator; 180 degrees reaches both poles.
				float phi0 = -verticalFovRads / 2 + latitudeSpanRads * i;
				float phi1 = -verticalFovRads / 2 + latitudeSpanRads * (i + 1);
				for (int j = 0; j <= longitudes; j++)
				{
					for (int k = 0; k < 2; k++)
					{
						// The two vertices at each longitude line lie on the two latitude
						// lines that bound the current row.
						float phi = k == 0 ? phi0 : phi1;
						// Longitudes start at π - horizontalFov/2 and span horizontalFov, so the
						// band is centred on θ = π.
						float theta = j * longitudeSpanRads + (float) Math.PI - horizontalFovRads / 2;
						float x = -(float) (radius * Math.sin(theta) * Math.cos(phi));
						float y = (float) (radius * Math.sin(phi));
						float z = (float) (radius * Math.cos(theta) * Math.cos(phi));
						vertices[v++] = x;
						vertices[v++] = y;
						vertices[v++] = z;
						textureCoords[t++] = j * longitudeSpanRads / horizontalFovRads;//in the range 0~1
						// The v coordinate is (i + k) / latitudes, from 0 at the lowest row to 1
						// at the top.
						textureCoords[t++] = (i + k) * latitudeSpanRads / verticalFovRads;
						// The first and last vertices of each row are written twice. These are the
						// two extra vertices counted in vertexCount.
						if ((j == 0 && k == 0) || (j == longitudes && k == 1))
						{
							// Add extra vertices to form degenerate triangles in order
							// to connect adjacent triangle strips without producing invisible
							// triangles.
							System.arraycopy(vertices, v - 3, vertices, v, 3);
							v += 3;
							System.arraycopy(textureCoords, t - 2, textureCoords, t, 2);
							t += 2;
						}
					}
				}
			}
			// Only one mesh is built, so the single-list constructor makes both eyes use it.
			Mesh mesh = new Mesh(1, vertices, textureCoords, 0);
			return new SphereMesh(new MeshList(mesh), projection);
		}
    public static SphereMesh createDefaultSphere(int projection)
    {
		// 36 bands of 5 degrees by 72 bands of 5 degrees, covering the whole sphere.
		return createSphere(50.0f, 36, 72, 180.0f, 360.0f, projection);
    }
}
