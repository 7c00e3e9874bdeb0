/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters. md5Hex pads
 * the string into 16-word blocks through toWordArray, then runs each block through 64 steps built
 * from md5F, md5G, md5H and md5I. Each of those four helpers feeds md5Round, which does its 32-bit
 * additions through addUnsigned and rotateLeft. Each character's code is ORed into one byte
 * position of a little-endian word. The four chaining values are finally rendered by toHex.
 */
package unnamed;

public final class Md5Hasher 
{
    /**
     * Lookup table indexed by a nibble value 0 to 15, so it must hold exactly 16 characters; its
     * lowercase letters make the output lowercase.
     */
    public String hexChars = "0123456789abcdef";

    /**
     * Writes the word's bytes least significant first, high nibble before low nibble, e.g.
     * 0x01234567 gives "67452301".
     */
    private String toHex(int v) 
    {
        String str = "";
        for (int i = 0; i <= 3; i++) 
        {
            str = new StringBuffer(String.valueOf(str)).append(hexChars.charAt((v >> i * 8 + 4) & 0xf)).append(hexChars.charAt((v >> i * 8) & 0xf)).toString();
        }
        return str;
    }

    /**
     * Lays characters four per int, little-endian, then appends the 0x80 marker and the bit length
     * so the array is a whole number of 16-int blocks.
     */
    private static int[] toWordArray(String str)
    {
        int mword;

        // One block per 64 characters, plus room for the marker and the 8-unit length field; e.g.
        // length 55 gives (63>>6)+1 = 1 block, length 56 gives (64>>6)+1 = 2.
        mword = ((str.length() + 8) >> 6) + 1;
        int[] mddjp = new int[mword * 16];
        int currentMword = 0;
        for (int i = 0; i < mword * 16; i++) 
        {
            mddjp[i] = 0;
        }

        for (currentMword = 0; currentMword < str.length(); currentMword++) 
        {
            // Character i goes to word i/4 at bit offset (i%4)*8.
            mddjp[currentMword >> 2] |= str.charAt(currentMword) << ((currentMword % 4) * 8);
        }

        // The loop leaves currentMword equal to the length, so the marker lands right after the
        // last character.
        mddjp[currentMword >> 2] |= 0x80 << ((currentMword % 4) * 8);
        // Bit length goes in the second-to-last word of the final block; the last word stays zero.
        mddjp[(mword * 16) - 2] = str.length() * 8;
        return mddjp;
    }

    /**
     * Adds the low 31 bits, then XORs in both top bits, which yields the same result as wrapping
     * 32-bit addition, e.g. 0x80000000 + 0x80000000 gives 0.
     */
    private static int addUnsigned(int lX, int lY) 
    {
        return (lX & 0x7fffffff) + (lY & 0x7fffffff) ^ lX & 0x80000000 ^ lY & 0x80000000;
    }

    /**
     * Callers pass shifts from 4 to 23; the unsigned shift keeps sign bits from smearing into the
     * rotated-in bits.
     */
    private static int rotateLeft(int lValue, int iShiftBits) 
    {
        return lValue << iShiftBits | lValue >>> 32 - iShiftBits;
    }

    /**
     * Returns b + rotl(a + q + x + t, s), where q is the round function's output and x the message
     * word.
     */
    private static int md5Round(int q, int a, int b, int x, int s, int t) 
    {
        return addUnsigned(rotateLeft(addUnsigned(addUnsigned(a, q), addUnsigned(x, t)), s), b);
    }

    /**
     * Bitwise select: takes c where b has a 1 bit, else d.
     */
    private int md5F(int a, int b, int c, int d, int x, int s, int t) 
    {
        return md5Round(b & c | ~b & d, a, b, x, s, t);
    }

    /**
     * Bitwise select: takes b where d has a 1 bit, else c.
     */
    private int md5G(int a, int b, int c, int d, int x, int s, int t) 
    {
        return md5Round(b & d | c & ~d, a, b, x, s, t);
    }

    private int md5H(int a, int b, int c, int d, int x, int s, int t) 
    {
        return md5Round(b ^ c ^ d, a, b, x, s, t);
    }

    /**
     * Mixes c with b OR the complement of d.
     */
    private int md5I(int a, int b, int c, int d, int x, int s, int t) 
    {
        return md5Round(c ^ (b | ~d), a, b, x, s, t);
    }

    public final String md5Hex(String string) 
    {
        // Per-round rotation amounts, cycled in groups of four within each round.
        int S11 = 7;
        int S12 = 12;
        int S13 = 17;
        int S14 = 22;
        int S21 = 5;
        int S22 = 9;
        int S23 = 14;
        int S24 = 20;
        int S31 = 4;
        int S32 = 11;
        int S33 = 16;
        int S34 = 23;
        int S41 = 6;
        int S42 = 10;
        int S43 = 15;
        int S44 = 21;

        // Standard MD5 chaining values; they carry state from one block to the next.
        int a = 0x67452301;
        int b = 0xefcdab89;
        int c = 0x98badcfe;
        int d = 0x10325476;

        int[] x = toWordArray(string);
       
        for (int k = 0; k < x.length; k += 16) 
        {
            // Saved so the block's result can be added back onto its input at the end.
            int AA = a;
            int BB = b;
            int CC = c;
            int DD = d;
            // Each step replaces one of a, d, c, b in turn, with the arguments rotated so the
            // first is always the one being replaced.
            a = md5F(a, b, c, d, x[k + 0], S11, 0xd76aa478);
            d = md5F(d, a, b, c, x[k + 1], S12, 0xe8c7b756);
            c = md5F(c, d, a, b, x[k + 2], S13, 0x242070db);
            b = md5F(b, c, d, a, x[k + 3], S14, 0xc1bdceee);
            a = md5F(a, b, c, d, x[k + 4], S11, 0xf57c0faf);
            d = md5F(d, a, b, c, x[k + 5], S12, 0x4787c62a);
            c = md5F(c, d, a, b, x[k + 6], S13, 0xa8304613);
            b = md5F(b, c, d, a, x[k + 7], S14, 0xfd469501);
            a = md5F(a, b, c, d, x[k + 8], S11, 0x698098d8);
            d = md5F(d, a, b, c, x[k + 9], S12, 0x8b44f7af);
            c = md5F(c, d, a, b, x[k + 10], S13, 0xffff5bb1);
            b = md5F(b, c, d, a, x[k + 11], S14, 0x895cd7be);
            a = md5F(a, b, c, d, x[k + 12], S11, 0x6b901122);
            d = md5F(d, a, b, c, x[k + 13], S12, 0xfd987193);
            c = md5F(c, d, a, b, x[k + 14], S13, 0xa679438e);
            b = md5F(b, c, d, a, x[k + 15], S14, 0x49b40821);
            // Second round visits the words in the order 1, 6, 11, ... modulo 16.
            a = md5G(a, b, c, d, x[k + 1], S21, 0xf61e2562);
            d = md5G(d, a, b, c, x[k + 6], S22, 0xc040b340);
            c = md5G(c, d, a, b, x[k + 11], S23, 0x265e5a51);
            b = md5G(b, c, d, a, x[k + 0], S24, 0xe9b6c7aa);
            a = md5G(a, b, c, d, x[k + 5], S21, 0xd62f105d);
            d = md5G(d, a, b, c, x[k + 10], S22, 0x2441453);
            c = md5G(c, d, a, b, x[k + 15], S23, 0xd8a1e681);
            b = md5G(b, c, d, a, x[k + 4], S24, 0xe7d3fbc8);
            a = md5G(a, b, c, d, x[k + 9], S21, 0x21e1cde6);
            d = md5G(d, a, b, c, x[k + 14], S22, 0xc33707d6);
            c = md5G(c, d, a, b, x[k + 3], S23, 0xf4d50d87);
            b = md5G(b, c, d, a, x[k + 8], S24, 0x455a14ed);
            a = md5G(a, b, c, d, x[k + 13], S21, 0xa9e3e905);
            d = md5G(d, a, b, c, x[k + 2], S22, 0xfcefa3f8);
            c = md5G(c, d, a, b, x[k + 7], S23, 0x676f02d9);
            b = md5G(b, c, d, a, x[k + 12], S24, 0x8d2a4c8a);
            // Third round starts at word 5 and steps by 3.
            a = md5H(a, b, c, d, x[k + 5], S31, 0xfffa3942);
            d = md5H(d, a, b, c, x[k + 8], S32, 0x8771f681);
            c = md5H(c, d, a, b, x[k + 11], S33, 0x6d9d6122);
            b = md5H(b, c, d, a, x[k + 14], S34, 0xfde5380c);
            a = md5H(a, b, c, d, x[k + 1], S31, 0xa4beea44);
            d = md5H(d, a, b, c, x[k + 4], S32, 0x4bdecfa9);
            c = md5H(c, d, a, b, x[k + 7], S33, 0xf6bb4b60);
            b = md5H(b, c, d, a, x[k + 10], S34, 0xbebfbc70);
            a = md5H(a, b, c, d, x[k + 13], S31, 0x289b7ec6);
            d = md5H(d, a, b, c, x[k + 0], S32, 0xeaa127fa);
            c = md5H(c, d, a, b, x[k + 3], S33, 0xd4ef3085);
            b = md5H(b, c, d, a, x[k + 6], S34, 0x4881d05);
            a = md5H(a, b, c, d, x[k + 9], S31, 0xd9d4d039);
            d = md5H(d, a, b, c, x[k + 12], S32, 0xe6db99e5);
            c = md5H(c, d, a, b, x[k + 15], S33, 0x1fa27cf8);
            b = md5H(b, c, d, a, x[k + 2], S34, 0xc4ac5665);
            // Fourth round starts at word 0 and steps by 7.
            a = md5I(a, b, c, d, x[k + 0], S41, 0xf4292244);
            d = md5I(d, a, b, c, x[k + 7], S42, 0x432aff97);
            c = md5I(c, d, a, b, x[k + 14], S43, 0xab9423a7);
            b = md5I(b, c, d, a, x[k + 5], S44, 0xfc93a039);
            a = md5I(a, b, c, d, x[k + 12], S41, 0x655b59c3);
            d = md5I(d, a, b, c, x[k + 3], S42, 0x8f0ccc92);
            c = md5I(c, d, a, b, x[k + 10], S43, 0xffeff47d);
            b = md5I(b, c, d, a, x[k + 1], S44, 0x85845dd1);
            a = md5I(a, b, c, d, x[k + 8], S41, 0x6fa87e4f);
            d = md5I(d, a, b, c, x[k + 15], S42, 0xfe2ce6e0);
            c = md5I(c, d, a, b, x[k + 6], S43, 0xa3014314);
            b = md5I(b, c, d, a, x[k + 13], S44, 0x4e0811a1);
            a = md5I(a, b, c, d, x[k + 4], S41, 0xf7537e82);
            d = md5I(d, a, b, c, x[k + 11], S42, 0xbd3af235);
            c = md5I(c, d, a, b, x[k + 2], S43, 0x2ad7d2bb);
            b = md5I(b, c, d, a, x[k + 9], S44, 0xeb86d391);
            // Adding the saved values makes each block's output depend on the previous chaining
            // state.
            a = addUnsigned(a, AA);
            b = addUnsigned(b, BB);
            c = addUnsigned(c, CC);
            d = addUnsigned(d, DD);
        }

        // Concatenates a, b, c and d, each as little-endian hex, into the 32-character digest.
        return new StringBuffer(String.valueOf(toHex(a))).append(toHex(b)).append(toHex(c)).append(toHex(d)).toString();
    }
}
