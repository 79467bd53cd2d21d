package com.norsarel.retail.util;

/**
This pool is concrete and manages NCRByteBuffer objects and nothing else.
When the pool is created, it is done so with a specific size (number of
objects it manages) and an initial NCRByteBuffer size.

@see ANCRObjectPool
@see NCRByteBuffer
*/
public class NCRByteBufferPool extends ANCRObjectPool
{
	/**
	Initial size of all NCRByteBuffer objects.
	*/
	private int nInitialBufferSize;

	/**
	Constructor.
	@param size Number of NCRByteBuffer objects to manage.
	@param nInitialBufferSize Size of each NCRByteBuffer object. All
	objects created with have the same initial size in this pool.
	*/
	public NCRByteBufferPool(int size, int nInitialBufferSize)
	{
		super(size);
		this.nInitialBufferSize = nInitialBufferSize;
	}

	/**
	 * Every pooled buffer starts with nInitialBufferSize bytes allocated. A buffer that grew while
	 * in use keeps its larger array when returned, since purge() only resets the used size.
	 */
	protected ANCRPoolObject createObject()
	{
		return new NCRByteBuffer(nInitialBufferSize);
	}

	/**
	Overriden to purge the byte buffer so that it
	is ready for the next use because it no longer contains any data.
	The superclass handling is then invoked.
	*/
	protected void objectAvailable(ANCRPoolObject obj)
	{
		// Purging runs before the superclass handling, so the buffer is already empty when that
		// handling sees it. Other object types pass straight through.
		if (obj instanceof NCRByteBuffer)
		{
			((NCRByteBuffer)obj).purge();
		}

		super.objectAvailable(obj);
	}
}
