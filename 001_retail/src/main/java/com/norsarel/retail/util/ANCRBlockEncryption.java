/*
 * Abstract contract for a keyed block cipher: a subclass is initialized with a key, encrypts or
 * decrypts either in place or from a source array into a target array, and is terminated
 * afterwards. The base class itself only holds block size, key length and an initialized flag
 * behind read-only getters.
 */
package com.norsarel.retail.util;

public abstract class ANCRBlockEncryption
{
  protected int nBlockSize;
  protected int nKeyLength;
  protected boolean bInitialized;

  protected ANCRBlockEncryption() { }

  public abstract void initialize(byte key[], int keyLengthInBytes)
      throws IllegalArgumentException;

  public abstract void terminate();

  public abstract void decrypt(byte data[], int dataLengthInBytes)
    throws IllegalArgumentException, Exception;

  public abstract void encrypt(byte data[], int dataLengthInBytes)
    throws IllegalArgumentException, Exception;

  public abstract void decrypt(byte source[], int sourceLengthInBytes, byte target[])
    throws IllegalArgumentException, Exception;

  public abstract void encrypt(byte source[], int sourceLengthInBytes, byte target[])
    throws IllegalArgumentException, Exception;

  public int getBlockSize() { return nBlockSize; }

  public int getKeyLength() { return nKeyLength; }

  public boolean isInitialized() { return bInitialized; }
} // End of ANCRBlockEncryption class declaration
