/*
 * Holds a public key as an ASN.1 sequence: version 1, then an octet string with the key's unsigned
 * bytes, then explicit tag 0 with the domain parameters and, when given, explicit tag 1 with
 * params. toASN1Primitive returns the same sequence whether it was built here or passed in.
 */
package gardaro;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import org.bouncycastle.asn1.x9.X962Parameters;

import util.BigIntegerUtil;

import java.math.BigInteger;

public final class PublicKeyStructure extends ASN1Object
{
    public final ASN1Sequence sequence;

    /**
     * Wraps an already decoded sequence as is; its elements are not checked.
     */
    public PublicKeyStructure(ASN1Sequence seq)
    {
        this.sequence = seq;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return sequence;
    }

    /**
     * @param publicKey the value to encode.
     * @param params optional value, stored under tag 1.
     * @param domainParameters value stored under tag 0.
     */
    public PublicKeyStructure(
        BigInteger       publicKey,
        ASN1Encodable params,
        X962Parameters    domainParameters)
    {
        // The key value goes into an octet string as unsigned bytes, after the version.
        byte[] bytes = BigIntegerUtil.toUnsignedBytes(publicKey);
        ASN1EncodableVector v = new ASN1EncodableVector(4);
        v.add(new ASN1Integer(1L));
        v.add(new DEROctetString(bytes));
        v.add(new DERTaggedObject(true, 0, domainParameters));

        if (params != null)
        {
            v.add(new DERTaggedObject(true, 1, params));
        }

        sequence = new DERSequence(v);
    }
}
