/*
 * Turns cursor rows into PersistedEvent objects, and also signs and checks message digests as (r,
 * s) pairs using curve points. The three fields change meaning by role. For rows, the
 * three-argument constructor supplies the store, the output list and the transport context. For
 * signing, init must run before b or c, because it puts the key in input and the random source in
 * extra. The k calculator in delegate is consulted by both init and b.
 */
package transport.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wh.b0_2;
import wh.b1_2;
import wh.c0_2;
import wh.w_2;
import wh.z_2;

public final class EventRowCodec implements m_2.a_2, c6.a_2.a_3, pi.b_2, org.bouncycastle.crypto.k_2 {

  /**
   * Role-dependent collaborator: the m_2 store in apply, a z5.b_2 in m, and the ai.b_2 k
   * calculator when signing.
   */
  public final Object delegate;
  /**
   * Output list in apply and the first argument in m; init replaces it with the b0_2 or c0_2 key.
   */
  public Object input;
  /**
   * Transport context attached to every loaded row in apply; for signing, the random source chosen
   * by init, possibly null.
   */
  public Object extra;

  public EventRowCodec(Object delegate, Object input, Object extra){
    this.delegate = delegate;
    this.input = input;
    this.extra = extra;
  }

  public EventRowCodec() {
    this.delegate =  new ai.l_2();
  }

  public EventRowCodec(ai.h_2 param) {
    this.delegate = param;
  }

  /**
   * Passes input and extra to G0 on the delegate's d member before passing input and 1 to its a
   * member, returning null.
   */
  @Override
  public Object m() {
    ((z5.b_2) delegate).d.G0(
            (x5.k_2) input, (x5.g_2) extra);
    ((z5.b_2) delegate).a.a((x5.k_2) input, 1);
    return null;
  }

  /** Reads event rows from the cursor, joining payloads that are stored in separate chunks. */
  @Override
  public Object apply(Object delegateStore) {
    m_2 m2 = (m_2) delegate;
    List input = (List) this.input;
    x5.k_2 input2 = (x5.k_2) extra;
    Cursor cursor = (Cursor) delegateStore;
    u5.b_2 defaultEncoding = m_2.y;
    while (cursor.moveToNext()) {
      long rawId = cursor.getLong(0);
      // Nonzero column 7 means the payload sits inline in column 5; zero means it is split across
      // event_payloads rows keyed by this id.
      boolean available = cursor.getInt(7) != 0;
      x5.a_2.a_3 builder = new x5.a_2.a_3();
      builder.f = new HashMap<>();
      String transportName = cursor.getString(1);
      // A null name aborts the read with NullPointerException, leaving rows already added in the
      // output list.
      if (transportName == null) {
        throw new NullPointerException("Null transportName");
      }
      builder.a = transportName;
      builder.d = cursor.getLong(2);
      builder.e = cursor.getLong(3);
      if (available) {
        String encodingName2 = cursor.getString(4);
        // A null encoding column falls back to the shared default m_2.y.
        u5.b_2 encoding = encodingName2 == null ? m_2.y : new u5.b_2(encodingName2);
        byte[] blob = cursor.getBlob(5);
        builder.c(new x5.f(encoding, blob));
      } else {
        String encodingName3 = cursor.getString(4);
        u5.b_2 encoding2 =
                encodingName3 == null ? m_2.y : new u5.b_2(encodingName3);
        SQLiteDatabase database = m2.b();
        // Ordering by sequence_num keeps the chunks in order, so concatenating them rebuilds the
        // stored bytes.
        Cursor q2 =
                database.query(
                        "event_payloads",
                        new String[]{"bytes"},
                        "event_id = ?",
                        new String[]{String.valueOf(rawId)},
                        null,
                        null,
                        "sequence_num");
        byte[] bArr;
        try {
          u5.b_2 empty = m_2.y;
          ArrayList<byte[]> arr = new ArrayList<>();
          int i3 = 0;
          while (q2.moveToNext()) {
            byte[] blob2 = q2.getBlob(0);
            arr.add(blob2);
            i3 += blob2.length;
          }
          // Sizes the buffer from the summed chunk lengths, then copies each chunk at a running
          // offset: chunks of 3 and 2 bytes give 5 bytes with the second chunk at offset 3, and no
          // chunks give an empty array.
          bArr = new byte[i3];
          int i5 = 0;
          for (int i6 = 0; i6 < arr.size(); i6++) {
            byte[] bArr2 = arr.get(i6);
            System.arraycopy(bArr2, 0, bArr, i5, bArr2.length);
            i5 += bArr2.length;
          }
        } finally {
          // Closing in finally releases the chunk cursor even when reading a blob throws.
          q2.close();
        }
        builder.c(new x5.f(encoding2, bArr));
      }
      // Column 6 is optional; when it is SQL NULL, builder.b stays unset.
      if (!cursor.isNull(6)) {
        builder.b = Integer.valueOf(cursor.getInt(6));
      }
      input.add(new PersistedEvent(rawId, input2, builder.b()));
    }
    return null;
  }

  /** Produces an (r, s) signature pair for the given message digest. */
  @Override
  public BigInteger[] b(byte[] paramArray) {
    w_2 domainParameters = ((z_2) input).d;
    BigInteger n = domainParameters.x;
    int nBitLength = n.bitLength();
    int mBitLength = paramArray.length * 8;
    BigInteger m = new BigInteger(1, paramArray);
    // Keeps only the leftmost bits when the digest is longer than n: a 32-byte digest (256 bits)
    // against a 160-bit n is shifted right by 96.
    if ((nBitLength < mBitLength)) {
      m = m.shiftRight(mBitLength - nBitLength);
    }
    BigInteger d = ((b0_2) (z_2) input).q;
    ai.b_2 kCalculator = (ai.b_2) delegate;
    // When b() is true the calculator is seeded from n, the key d and the digest; otherwise it
    // draws on the random source that init stored in extra.
    if (kCalculator.b()) {
      kCalculator.d(n, d, paramArray);
    } else {
      kCalculator.c(n, (SecureRandom) extra);
    }
    a1.g_2 basePointMultiplier = new pi.h_2();
    // Draws a new k from the calculator on each pass until neither r nor s equals pi.b_2.s1.
    for (; ; ) {
      BigInteger k = kCalculator.a();
      pi.g_2 p = basePointMultiplier.E2(domainParameters.q, k).o();
      p.b();
      BigInteger r = p.b.t().mod(n);
      if (r.equals(pi.b_2.s1)) {
        continue;
      }
      BigInteger biginteger2 =
              pj.b_2.j(n, k)
                      .multiply(m.add(d.multiply(r)))
                      .mod(n);
      if (biginteger2.equals(pi.b_2.s1)) {
        continue;
      }
      return new BigInteger[]{r, biginteger2};
    }
  }

  /** Checks an (r, s) signature pair against the given message digest. */
  @Override
  public boolean c(BigInteger paramBigInteger1, BigInteger paramBigInteger2, byte[] paramArray) {
    BigInteger n = ((z_2) input).d.x;
    int nBitLength = n.bitLength();
    int mBitLength = paramArray.length * 8;
    BigInteger m = new BigInteger(1, paramArray);
    if (nBitLength < mBitLength) {
      m = m.shiftRight(mBitLength - nBitLength);
    }
    // Rejects r or s below t1 or not less than n before any point arithmetic.
    if (paramBigInteger1.compareTo(t1) < 0
            || paramBigInteger1.compareTo(n) >= 0
            || paramBigInteger2.compareTo(t1) < 0
            || paramBigInteger2.compareTo(n) >= 0) {
      return false;
    }
    BigInteger c = pj.b_2.k(n, paramBigInteger2);
    BigInteger u1 = m.multiply(c).mod(n);
    BigInteger u2 = paramBigInteger1.multiply(c).mod(n);
    w_2 domainParameters = ((z_2) input).d;
    pi.g_2 q = ((c0_2) (z_2) input).q;
    pi.g_2 point = pi.a_2.g(domainParameters.q, u1, q, u2);
    if (point.l()) {
      return false;
    }
    pi.d_2 d = point.a;
    if (d != null) {
      BigInteger g = d.e;
      if (g != null && g.compareTo(pi.b_2.x1) <= 0) {
        pi.f param = null;
        // d.f selects param; for 0, 5 or any value outside 0 to 7 it stays null and control
        // reaches the normalized comparison at the end.
        switch (d.f) {
          case 0:
          case 5:
            break;
          case 1:
            param = point.j();
            break;
          case 2:
          case 3:
          case 4:
            param = point.j().o();
            break;
          case 6:
          case 7:
            param = point.j();
            break;
        }
        if (param != null && !param.i()) {
          // Tries r, r + n, r + 2n and so on while d.n holds, comparing each candidate mapped
          // through d.j and param with the point's b field, so the point need not be normalized.
          for (; d.n(paramBigInteger1); paramBigInteger1 = paramBigInteger1.add(n)) {
            if (d.j(paramBigInteger1).j(param).equals(point.b)) {
              return true;
            }
          }
          return false;
        }
      }
    }
    // Fallback: normalizes the point and compares its b coordinate, reduced mod n, with r.
    pi.g_2 normalized = point.o();
    normalized.b();
    return normalized.b.t().mod(n).equals(paramBigInteger1);
  }

  @Override
  public BigInteger getOrder() {
    return ((z_2) input).d.x;
  }

  @Override
  public void init(boolean forSigning, org.bouncycastle.crypto.h_2 param) {
    SecureRandom providedRandom = null;

    if (forSigning) {
      if ((param instanceof b1_2)) {
        b1_2 rParam = (b1_2) param;
        input = ((b0_2) rParam.d);
        providedRandom = rParam.c;

      } else {
        input = ((b0_2) param);
      }

    } else {
      input = ((c0_2) param);
      providedRandom = null;
    }

    // No random source is kept when verifying or when the calculator's b() is true; otherwise
    // extra holds what org.bouncycastle.crypto.j.b returns for the given random, which is null
    // unless param was a b1_2.
    this.extra =
        ((!forSigning) || ((ai.b_2) delegate).b())
            ? null
            : org.bouncycastle.crypto.j.b(providedRandom);
  }
}
