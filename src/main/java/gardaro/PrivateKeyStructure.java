package gardaro;

import asn1.ActivityBase;
import asn1.ActivityPresenter;
import asn1.Asn1Encodable;
import asn1.Asn1EncodableVector;
import asn1.Asn1Integer;
import asn1.CheckedChangeListener;
import asn1.ClickListener2;
import asn1.ContextHost;
import asn1.KitDeviceGroup;
import asn1.SemaphoreInsertTask;
import asn1.SingleSwitcherDevice;
import asn1.SuccessListener;

import params.Asn1Params;

import util.BigIntegerUtil;

import java.math.BigInteger;
import java.util.Enumeration;

public final class PrivateKeyStructure extends SingleSwitcherDevice
{
    public final ActivityBase sequence;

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

        return o != null ? new PrivateKeyStructure(ActivityBase.getInstance(o)) : null;
    }

    public PrivateKeyStructure(ActivityBase seq)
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
        Asn1Encodable publicKey,
        Asn1Params    parameters)
    {
        // The private value is written as a fixed-width unsigned octet string of ceil(order/8)
        // bytes, so a 255-bit order gives 32 bytes and small values keep leading zeros.
        byte[] bytes = BigIntegerUtil.toFixedBytes((order + 7) / 8, privateValue);
        Asn1EncodableVector v = new Asn1EncodableVector(4);
        // Version 1 is always the first element, which is why keyValue reads the octet string at
        // index 1.
        v.add(new Asn1Integer(1L));
        v.add(new SemaphoreInsertTask(bytes));

        if (parameters != null)
        {
            // Parameters are added before the public key so the optional tagged entries stay in
            // tag order 0 then 1.
            v.add(new CheckedChangeListener(true, 0, parameters, 0));
        }

        if (publicKey != null)
        {
            v.add(new CheckedChangeListener(true, 1, publicKey, 0));
        }

        this.sequence = new ClickListener2(v);
    }

    public BigInteger keyValue()
    {
        // Index 1 holds the octet string; a sequence built with another layout fails this cast.
        ActivityPresenter octs = (ActivityPresenter)sequence.getObjectAt(1);

        // Sign 1 reads the bytes as unsigned, so a high first bit never yields a negative value.
        return new BigInteger(1, octs.contents);
    }

    /**
     * Returns the object tagged with the given tag number, or null if there is none.
     */
    public ContextHost getTaggedObject(int tagNo)
    {
        Enumeration e = sequence.getObjects();
        while (e.hasMoreElements())
        {
            SuccessListener obj = (SuccessListener)e.nextElement();

            if (obj instanceof KitDeviceGroup)
            {
                KitDeviceGroup tag = (KitDeviceGroup)obj;

                if (tag.tagNo == tagNo)
                {
                    return tag.getBaseObject();
                }
            }
        }

        return null;
    }
    @Override
    public ContextHost toPrimitive()
    {
        return sequence;
    }
}
