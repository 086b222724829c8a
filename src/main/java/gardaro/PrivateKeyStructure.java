package gardaro;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import org.bouncycastle.asn1.x9.X962Parameters;

import util.BigIntegerUtil;

import java.math.BigInteger;
import java.util.Enumeration;

public final class PrivateKeyStructure extends ASN1Object
{
    public final ASN1Sequence sequence;

    /**
     * Returns the same instance when already wrapped, null for null input, and otherwise parses
     * the object as a sequence.
     */
    public static PrivateKeyStructure getInstance(Object o)
    {
        if (o instanceof PrivateKeyStructure)
        {
            return (PrivateKeyStructure)o;
        }

        return o != null ? new PrivateKeyStructure(ASN1Sequence.getInstance(o)) : null;
    }

    public PrivateKeyStructure(ASN1Sequence seq)
    {
        this.sequence = seq;
    }

    // An empty key structure cannot be built
    public PrivateKeyStructure()
    {
        throw null;
    }

    /**
     * @param order bit length that sets the encoded size of the private value.
     * @param privateValue the private key value.
     * @param publicKey optional public key, stored under tag 1.
     * @param parameters optional parameters, stored under tag 0.
     */
    public PrivateKeyStructure(
        int              order,
        BigInteger       privateValue,
        ASN1Encodable publicKey,
        X962Parameters    parameters)
    {
        // The private value is written as a fixed-width unsigned octet string of ceil(order/8)
        // bytes, so a 255-bit order gives 32 bytes and small values keep leading zeros.
        byte[] bytes = BigIntegerUtil.toFixedBytes((order + 7) / 8, privateValue);
        ASN1EncodableVector v = new ASN1EncodableVector(4);
        // Version 1 is always the first element, which is why keyValue reads the octet string at
        // index 1.
        v.add(new ASN1Integer(1L));
        v.add(new DEROctetString(bytes));

        if (parameters != null)
        {
            // Parameters are added before the public key so the optional tagged entries stay in
            // tag order 0 then 1.
            v.add(new DERTaggedObject(true, 0, parameters));
        }

        if (publicKey != null)
        {
            v.add(new DERTaggedObject(true, 1, publicKey));
        }

        this.sequence = new DERSequence(v);
    }

    public BigInteger keyValue()
    {
        // Index 1 holds the octet string; a sequence built with another layout fails this cast.
        ASN1OctetString octs = (ASN1OctetString)sequence.getObjectAt(1);

        // Sign 1 reads the bytes as unsigned, so a high first bit never yields a negative value.
        return new BigInteger(1, octs.getOctets());
    }

    /**
     * Returns the object tagged with the given tag number, or null if there is none.
     */
    public ASN1Primitive getTaggedObject(int tagNo)
    {
        Enumeration e = sequence.getObjects();
        while (e.hasMoreElements())
        {
            ASN1Encodable obj = (ASN1Encodable)e.nextElement();

            if (obj instanceof ASN1TaggedObject)
            {
                ASN1TaggedObject tag = (ASN1TaggedObject)obj;

                if (tag.getTagNo() == tagNo)
                {
                    return tag.getBaseObject().toASN1Primitive();
                }
            }
        }

        return null;
    }
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return sequence;
    }
}
