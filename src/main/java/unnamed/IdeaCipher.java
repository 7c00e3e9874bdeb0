/*
 * Decrypts hex strings with a 64-bit block cipher built from eight rounds of 16-bit multiplication
 * modulo 65537, addition modulo 65536 and XOR, under a 128-bit key. setKey must run first, because
 * it stores the key that decrypt later passes to processBlocks. processBlocks pads the key, splits
 * the input into 8-byte blocks and sends each block through cryptBlock. cryptBlock expands the key
 * into 52 subkeys, puts them in decryption order when decrypting, and feeds them to cipherRounds.
 * Padding appends N bytes of value N, and decrypt strips that padding by reading the last byte.
 */
package unnamed;

public final class IdeaCipher {

    private byte[] key;

    /**
     * Pads with '0' characters or truncates to exactly 16 characters, so "abc" becomes "abc" plus
     * thirteen '0's. The bytes use the platform default charset, so non-ASCII characters can yield
     * more than 16 bytes.
     */
    public final byte[] setKey(String keyStr) {
        int len;
        if ((len = keyStr.length()) < 16) {
            for (int i = 0; i < 16 - len; i++) {
                keyStr = keyStr.concat("0");
            }
        } else {
            keyStr = keyStr.substring(0, 16);
        }

        key = keyStr.getBytes();
        return key;
    }

    public final String decrypt(String hex) {
        String result = "";
        try {
            byte[] decrypted = processBlocks(key, hexToBytes(hex.getBytes()), false);
            // The last plaintext byte is the pad length N written by padBytes, so the final N
            // bytes are dropped. An empty result or an out-of-range count throws, which is caught
            // below and gives an empty string.
            return new String(decrypted, 0, decrypted.length - decrypted[decrypted.length - 1]);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private byte[] cryptBlock(byte[] encryptKey, byte[] inputBlock, boolean encrypt) {
        byte[] output = new byte[8];
        // Subkeys are rebuilt from the raw key for every block.
        int[] subKeys = subKeys(encrypt, encryptKey);

        cipherRounds(subKeys, inputBlock, output);
        return output;
    }

    private static int readWord(byte[] bytes, int offset) {
        // The masks undo byte sign extension, giving an unsigned big-endian 16-bit value; for
        // example, bytes 0xFF,0x01 give 0xFF01.
        return (((bytes[offset] << 8) & 0xFF00) | (bytes[offset + 1] & 0xFF));
    }

    private static void writeWord(int word, byte[] outputBuffer, int outputOffset) {
        outputBuffer[outputOffset] = (byte) (word >>> 8);
        outputBuffer[outputOffset + 1] = (byte) word;
    }

    // multiplication modulo 65537, with 0 standing for 65536
    private static int mulMod(int x, int y) {
        if (x == 0) {
            // 0 means 65536, which is -1 modulo 65537, so the product is 65537-y, and masking maps
            // a result of 65536 back to 0.
            return (0x10001 - y) & 0xFFFF;
        }
        if (y == 0) {
            return (0x10001 - x) & 0xFFFF;
        }

        // Both operands are below 65536, so the product fits in 32 unsigned bits even when the int
        // turns negative; >>> keeps the high half unsigned.
        int product = x * y;
        int lowMask = product & 0xFFFF;
        int highMask = product >>> 16;
        // Since 65536 is -1 modulo 65537, the result is low minus high. When that is negative,
        // adding 65537 and masking amounts to adding 1; for example, 2*32769=65538 gives 2-1=1.
        return ((lowMask - highMask) + (lowMask < highMask ? 1 : 0)) & 0xFFFF;
    }

    private static void cipherRounds(int[] subKeys, byte[] inputBuffer, byte[] outputBuffer) {
        int keyIndex = 0, ak, bk, ck, dk, tmpa, tmpb, tmpd;
        int a, b, c, d;

        a = readWord(inputBuffer, 0);
        b = readWord(inputBuffer, 2);
        c = readWord(inputBuffer, 4);
        d = readWord(inputBuffer, 6);


        // Each round uses six subkeys, so eight rounds take 48 and the output step takes the last
        // four of the 52.
        for (int round = 0; round < 8; round++) {
            ak = mulMod(a, subKeys[keyIndex++]);
            bk = (b + subKeys[keyIndex++]) & 0xFFFF;
            ck = (c + subKeys[keyIndex++]) & 0xFFFF;
            dk = mulMod(d, subKeys[keyIndex++]);
            tmpa = mulMod(ck ^ ak, subKeys[keyIndex++]);
            tmpb = mulMod(((bk ^ dk) + tmpa) & 0xFFFF, subKeys[keyIndex++]);
            tmpd = (tmpa + tmpb) & 0xFFFF;
            a = ak ^ tmpb;
            d = dk ^ tmpd;
            b = tmpb ^ ck;
            c = tmpd ^ bk;
        }


        // the output undoes the last round's swap of the middle words
        a = mulMod(a, subKeys[keyIndex++]);
        c += subKeys[keyIndex++];
        c &= 0xFFFF;
        b += subKeys[keyIndex++];
        b &= 0xFFFF;
        d = mulMod(d, subKeys[keyIndex]);
        writeWord(a, outputBuffer, 0);
        writeWord(c, outputBuffer, 2);
        writeWord(b, outputBuffer, 4);
        writeWord(d, outputBuffer, 6);
    }

    private static int[] expandKey(byte[] userKey) {
        int[] subKeys = new int[52];
        // Shorter keys are right-aligned into 16 bytes, with leading zeros in front.
        if (userKey.length < 16) {
            byte[] freshKey = new byte[16];
            System.arraycopy(userKey, 0, freshKey, freshKey.length - userKey.length, userKey.length);
            userKey = freshKey;
        }
        for (int i = 0; i < 8; i++) {
            subKeys[i] = readWord(userKey, i * 2);
        }
        // Each group of eight words is the previous group's 128 bits rotated left by 25 bits. The
        // low 7 bits of one word join the top 9 bits of the next, and slots 6 and 7 of a group
        // wrap back to the start of the previous group.
        for (int i = 8; i < 52; i++) {
            if ((i & 0x7) < 6) {
                subKeys[i] = ((subKeys[i - 7] & 127) << 9 | subKeys[i - 6] >> 7) & 65535;
            } else if ((i & 0x7) == 6) {
                subKeys[i] = ((subKeys[i - 7] & 127) << 9 | subKeys[i - 14] >> 7) & 65535;
            } else {
                subKeys[i] = ((subKeys[i - 15] & 127) << 9 | subKeys[i - 14] >> 7) & 65535;
            }
        }
        return subKeys;
    }

    private static int mulInverse(int x) {
        // 0 (standing for 65536, that is -1) and 1 are their own inverses.
        if (x < 2) {
            return x;
        }

        int t0 = 1, t1;
        int q, y;

        // Runs extended Euclid on 65537 and x, alternating between the two remainders and keeping
        // the coefficients modulo 65536.
        t1 = 65537 / x;
        y = 65537 % x;
        while (y != 1) {
            q = x / y;
            x %= y;
            t0 = (t0 + t1 * q) & 0xFFFF;
            if (x == 1) {
                return t0;
            }
            q = y / x;
            y %= x;
            t1 = (t1 + t0 * q) & 0xFFFF;
        }
        return ((1 - t1) & 0xFFFF);
    }

    private static int addInverse(int x) {
        return ((0x000000 - x) & 0x00FFFF);
    }

    /**
     * Builds the decryption schedule by walking the encryption subkeys forward and filling the
     * result from the end. Multiplicative keys become mulInverse values, additive keys become
     * addInverse values, and each round's last two keys are copied unchanged.
     */
    private static int[] invertKey(int[] subKeys) {
        int keyLen = 52;

        int i = 0, j;

        int[] decryptKeys = new int[keyLen];
        int t1, t2, t3;
        t1 = mulInverse(subKeys[i++]);
        t2 = addInverse(subKeys[i++]);
        t3 = addInverse(subKeys[i++]);
        decryptKeys[--keyLen] = mulInverse(subKeys[i++]);
        decryptKeys[--keyLen] = t3;
        decryptKeys[--keyLen] = t2;
        decryptKeys[--keyLen] = t1;

        for (j = 1; j < 8; j++) {
            t1 = subKeys[i++];
            decryptKeys[--keyLen] = subKeys[i++];
            decryptKeys[--keyLen] = t1;

            t1 = mulInverse(subKeys[i++]);
            t2 = addInverse(subKeys[i++]);
            t3 = addInverse(subKeys[i++]);
            decryptKeys[--keyLen] = mulInverse(subKeys[i++]);
            // Inner rounds store the two additive keys swapped, because each round crosses the
            // middle words. The first and last groups keep their order, since the output step
            // already undoes the last crossing.
            decryptKeys[--keyLen] = t2;
            decryptKeys[--keyLen] = t3;
            decryptKeys[--keyLen] = t1;
        }

        t1 = subKeys[i++];
        decryptKeys[--keyLen] = subKeys[i++];
        decryptKeys[--keyLen] = t1;

        t1 = mulInverse(subKeys[i++]);
        t2 = addInverse(subKeys[i++]);
        t3 = addInverse(subKeys[i++]);
        decryptKeys[--keyLen] = mulInverse(subKeys[i]);
        decryptKeys[--keyLen] = t3;
        decryptKeys[--keyLen] = t2;
        decryptKeys[--keyLen] = t1;

        return decryptKeys;
    }

    private int[] subKeys(boolean encrypt, byte[] encryptKey) {
        return encrypt ? expandKey(encryptKey) : invertKey(expandKey(encryptKey));
    }

    private static byte[] padBytes(byte[] originalKey, int blockSize) {
        int q = originalKey.length / blockSize;
        // Always adds 1 to blockSize bytes, each holding the pad length. For example, 5 bytes with
        // blockSize 8 become 8 bytes ending in three 3s, and 16 bytes with blockSize 16 become 32.
        int padSize = (blockSize * (q + 1)) - originalKey.length;
        byte[] paddedKey = new byte[originalKey.length + padSize];

        System.arraycopy(originalKey, 0, paddedKey, 0, originalKey.length);
        for (int i = originalKey.length; i < paddedKey.length; i++) {
            paddedKey[i] = (byte) padSize;
        }
        return paddedKey;
    }

    private byte[] processBlocks(byte[] encryptKey, byte[] inputBytes, boolean encrypt) {
        int blockSize = 8;
        int keySize = 16;
        int roundSize = 8;
        // A 16-byte key is padded to 32 bytes, but only its first 16 bytes are copied into each
        // keyBlock.
        encryptKey = padBytes(encryptKey, keySize);
        inputBytes = encrypt ? padBytes(inputBytes, blockSize) : inputBytes;

        // Only whole blocks are processed, so bytes past the last full block stay zero in the
        // output.
        int blockNum = inputBytes.length / blockSize;
        byte[] outputBytes = new byte[inputBytes.length];

        for (int i = 0; i < blockNum; i++) {
            byte[] keyBlock = new byte[keySize];
            byte[] inputBlock = new byte[roundSize];
            System.arraycopy(encryptKey, 0, keyBlock, 0, keySize);
            System.arraycopy(inputBytes, i * roundSize, inputBlock, 0, roundSize);
            byte[] outBlock = cryptBlock(keyBlock, inputBlock, encrypt);
            System.arraycopy(outBlock, 0, outputBytes, i * roundSize, outBlock.length);
        }
        return outputBytes;
    }

    private static byte[] hexToBytes(byte[] bytes) {
        // Each byte needs two hex digits, and a non-hex pair makes parseInt throw
        // NumberFormatException.
        if (bytes.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }

        byte[] target = new byte[bytes.length / 2];
        for (int i = 0; i < bytes.length; i += 2) {
            String curStr = new String(bytes, i, 2);
            target[i / 2] = (byte) Integer.parseInt(curStr, 16);
        }
        return target;
    }

}
