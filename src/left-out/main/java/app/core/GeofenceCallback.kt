/*
 * Holds one payload whose kind follows a type code. Groups of methods each cast that payload to
 * the kind they need: Parcel writers, a byte-stream builder, a Bundle reader for
 * gcm.n./gcm.notification. message keys, a state-holder notifier and a binder request sender. A
 * 64-bit block cipher reporting the name IDEA also lives here: init expands a key into 52 16-bit
 * subkeys and stores them as the payload, and a() then processes one 8-byte block with them.
 * Calling a method meant for another payload kind fails on its cast.
 */
package app.core

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import com.google.android.gms.common.api.Status
import encoding.EncodableValue
import java.io.ByteArrayOutputStream
import java.util.Arrays
import java.util.MissingFormatArgumentException
import keys.ByteArrays
import keys.PublicKeyParams
import messages.CardBrands
import model.StateValue
import org.bouncycastle.crypto.CipherParameters
import org.bouncycastle.crypto.DataLengthException
import org.bouncycastle.crypto.OutputLengthException
import org.json.JSONArray
import org.json.JSONException
import params.ImagePlaceholderSetter
import remote.BinderCall
import request.RemoteRequest
import service.ParcelWriter
import service.ServiceClient
import service.ServiceProxy
import service.StatusCallbackStub
import state.StateHolder
import state.StateListener
import tasks.CompletionSource
import unit.UnitType
import unit.UnitValue

class GeofenceCallback
: BinderCall, org.bouncycastle.crypto.d_2
{
    // Set once. reset acts only on type 1, the Bundle constructor records 7, and the checked
    // public-key constructor records 10.
    val type:Int
    // Its kind is chosen by the constructors, but init replaces it with the cipher's IntArray and
    // reset swaps in a new Parcel, so each accessor casts it anew.
    var payload:Any? = null

    // Type 1 gets a fresh Parcel, 9 a ByteArrayOutputStream, 8 no payload, and any other code an
    // ActivityFinishClickListener.
    constructor(type: Int)
    {
        this.type = type
        when (type) {
            1 -> payload = Parcel.obtain()
            9 -> payload = ByteArrayOutputStream()
            8 -> payload = null
            else -> payload = ActivityFinishClickListener()
        }
    }

    // Stores the payload as given, without checking that it suits the type code.
    constructor(type: Int, payload: Any?)
    {
        this.type = type
        this.payload = payload
    }

    /** Wraps a copy of the given bundle.
     * @param orig the bundle to copy
     */
    constructor(orig: Bundle)
        : this(7, Bundle(orig))

    /** Holds a copy of a checked public key.
     * @param params the parameters giving the expected key shape
     * @param publicKey the public key elements
     */
    constructor(params: PublicKeyParams?,
                publicKey: Array<ByteArray>
    )
    {
        // The checks run in order: null params, a null element, the element count, then each
        // element's length. The first rule that fails decides the exception, and payload is set
        // only after all checks pass.
        this.type = 10
        if (params == null) {
            throw NullPointerException("params == null")
        }
        if (ByteArrays.containsNull(publicKey)) {
            throw NullPointerException("publicKey byte array == null")
        }
        if (publicKey.size != params.elementCount) {
            throw IllegalArgumentException("wrong publicKey size")
        }
        for (i in publicKey.indices) {
            if (publicKey[i].size != params.elementLength) {
                throw IllegalArgumentException("wrong publicKey format")
            }
        }
        payload = ByteArrays.deepCopy(publicKey)
    }

    override fun getAlgorithmName(): String = "IDEA"

    // Any params that is not an ImagePlaceholderSetter is rejected with its description in the
    // message. Encryption uses the 52 expanded subkeys directly; decryption builds an inverted
    // schedule from them.
    override fun init(forEncryption: Boolean, params: CipherParameters?) {
        if (params !is ImagePlaceholderSetter) {
            throw IllegalArgumentException(CardBrands.withPrefix(params, "invalid parameter passed to IDEA init - "))
        }

        val keyBytes: ByteArray = params.key

        val key: IntArray
        if (forEncryption) {
            key = expandKey(keyBytes)
        } else {
            // For decryption, multiply keys become their inverses mod 65537 and add keys their
            // negatives mod 65536. They are written from the end of the array backwards, so the
            // last encryption keys come first.
            val e: IntArray = expandKey(keyBytes)
            key = IntArray(52)

            val p1: Int = mulInv(e[0])
            val c2 = negate(e[1])
            val c3 = negate(e[2])
            val p4: Int = mulInv(e[3])

            // The first four expanded keys, inverted, fill positions 48..51 in unswapped order and
            // serve as decryption's output transform.
            key[51] = p4
            key[50] = c3
            key[49] = c2
            key[48] = p1

            var keyLen = 48
            var eLen = 4
            // In each of these 7 rounds, positions ascend as p2, c6, c5, p3, t1, t2. The two add
            // keys are swapped to match the crossing of x1 and x2 between rounds, and the two
            // multiply-add keys are copied unchanged.
            for (i in 1 until 8) {
                val t1: Int = e[eLen++]
                val t2: Int = e[eLen++]
                key[--keyLen] = t2
                key[--keyLen] = t1
                val t3 = e[eLen++]
                val p2: Int = mulInv(t3)
                val t4 = e[eLen++]
                val c5 = negate(t4)
                val t5 = e[eLen++]
                val c6 = negate(t5)
                val t6 = e[eLen++]
                val p3: Int = mulInv(t6)
                key[--keyLen] = p3
                key[--keyLen] = c5
                key[--keyLen] = c6
                key[--keyLen] = p2
            }

            // The last six expanded keys fill positions 0..5 as p5, c7, c8, p6, t7, t8, with the
            // add keys unswapped like those at 48..51.
            val t7: Int = e[eLen++]
            val t8: Int = e[eLen++]
            key[--keyLen] = t8
            key[--keyLen] = t7
            val t9: Int = e[eLen++]
            val p5: Int = mulInv(t9)
            val t10: Int = e[eLen++]
            val c7 = negate(t10)
            val t11: Int = e[eLen++]
            val c8 = negate(t11)
            val t12: Int = e[eLen]
            val p6: Int = mulInv(t12)

            key[--keyLen] = p6
            key[--keyLen] = c8
            key[--keyLen] = c7
            key[--keyLen] = p5
        }

        // The key array replaces any earlier payload, so Parcel, Bundle or stream methods stop
        // working on this instance after init.
        payload = key
    }

    // Processes exactly one 8-byte block and returns 8. For most type codes the payload before
    // init is another kind, so the cast fails first; only a null payload (type 8) reaches the
    // IllegalStateException.
    override fun a(inOff: Int, outOff: Int, input: ByteArray, output: ByteArray): Int {
        val key = payload as IntArray?
        if (key == null) {
            throw IllegalStateException("IDEA engine not initialised")
        }

        if ((inOff + 8) > input.size) {
            throw DataLengthException("input buffer too short")
        }

        if ((outOff + 8) > output.size) {
            throw OutputLengthException("output buffer too short")
        }

        var kPtr = 0
        // The block is read as four big-endian 16-bit words.
        var x0: Int = readWord(inOff, input)
        var x1: Int = readWord(inOff + 2, input)
        var x2: Int = readWord(inOff + 4, input)
        var x3: Int = readWord(inOff + 6, input)

        // Each of the 8 rounds uses six subkeys: four for the multiply/add/add/multiply layer and
        // two for the multiply-add step, so kPtr ends at 48.
        for (r in 0 until 8) {
            val mul0 = ideaMul(x0, key[kPtr++])
            val add1 = (x1 + key[kPtr++]) and 0xffff
            val add2 = (x2 + key[kPtr++]) and 0xffff
            val mul3 = ideaMul(x3, key[kPtr++])

            val p = ideaMul(add2 xor mul0, key[kPtr++])
            val t1Sum = ((add1 xor mul3) + p) and 0xffff
            val sum = ideaMul(t1Sum, key[kPtr++])
            val r2 = (p + sum) and 0xffff

            // x1 takes add2's value and x2 takes add1's, crossing the middle words; the output
            // order below undoes this.
            x3 = mul3 xor r2
            x2 = r2 xor add1
            x1 = add2 xor sum
            x0 = mul0 xor sum
        }

        // The output transform uses subkeys 48..51 and places x2's result before x1's. o2 and o1
        // are not masked, but the byte writes keep only their low 16 bits.
        val o0 = ideaMul(x0, key[kPtr++])
        val o2 = x2 + key[kPtr++]
        val o1 = x1 + key[kPtr++]
        val o3 = ideaMul(x3, key[kPtr])

        // unpack into the output buffer
        output[outOff] = (o0 ushr 8).toByte()
        output[outOff + 1] = (o0).toByte()
        output[outOff + 2] = (o2 ushr 8).toByte()
        output[outOff + 3] = (o2).toByte()
        output[outOff + 4] = (o1 ushr 8).toByte()
        output[outOff + 5] = (o1).toByte()
        output[outOff + 6] = (o3 ushr 8).toByte()
        output[outOff + 7] = (o3).toByte()

        return 8
    }

    // A key shorter than 16 bytes is right-aligned in a zero-filled 16-byte buffer. For example,
    // the 2 bytes 0x12 0x34 make word 7 equal 0x1234 and words 0..6 zero. Only the first 16 bytes
    // of a longer key are read.
    fun expandKey(userKey: ByteArray): IntArray {
        val key = IntArray(52)

        val tmp = if (userKey.size < 16) {
            val rawKey = ByteArray(16)

            System.arraycopy(userKey, 0, rawKey, rawKey.size - userKey.size, userKey.size)
            rawKey

        }else{
            userKey
        }

        for (i in 0..7) {
            key[i] = readWord(i * 2, tmp)
        }

        // Each further word joins the low 7 bits of one earlier word with the high 9 bits of the
        // next, which rotates the 128-bit key left by 25 bits per group of eight. For example, j=8
        // uses key[1] and key[2], while j%8 of 6 or 7 wraps back within the previous group.
        for (j in 8..51) {
            key[j] = if ((j and 0x07) < 6) {
                ((((key[j - 7] and 127) shl 9) or (key[j - 6] ushr 7)) and 0xffff)
            } else if ((j and 0x07) == 6) {
                ((((key[j - 7] and 127) shl 9) or (key[j - 14] ushr 7)) and 0xffff)
            } else {
                ((((key[j - 15] and 127) shl 9) or (key[j - 14] ushr 7)) and 0xffff)
            }
        }

        return key
    }

    val delegate: ActivityFinishClickListener
        get() = payload as ActivityFinishClickListener

    // Any exception from the stream write is rethrown as a RuntimeException that keeps the cause.
    fun writeBytes(bytes:ByteArray)
    {
        try
        {
            (payload as ByteArrayOutputStream).write(bytes)
        }
        catch (ex:Exception)
        {
            throw RuntimeException(ex.message, ex)
        }
    }

    // Returns all bytes appended so far by writeBytes, addInt and addEncoded.
    fun toByteArray():ByteArray
    {
        return (payload as ByteArrayOutputStream).toByteArray()
    }

    // current is set before listeners run, so they can read the new state. Each listener is
    // notified once, then the list and pending are cleared, so a later call notifies only
    // listeners added afterwards.
    fun setState(state: StateValue)
    {
        (payload as StateHolder).current = state
        for (listener in (payload as StateHolder).listeners) {
            (listener as StateListener).onStateChanged()
        }
        (payload as StateHolder).listeners.clear()
        (payload as StateHolder).pending = null
    }

    // A missing gcm.n. key falls back to its gcm.notification. form only when that form exists.
    // For example, if gcm.n.title is absent and gcm.notification.title is present, the latter is
    // read. A key missing in both forms gives null.
    fun getRawString(key: String): String? {
        var lookupKey = key
        val bundle = payload as Bundle
        if (!bundle.containsKey(lookupKey) && lookupKey.startsWith("gcm.n.")) {
            val notificationKey = if (!lookupKey.startsWith("gcm.n.")) {
                lookupKey
            } else {
                lookupKey.replace("gcm.n.", "gcm.notification.")
            }
            if ((payload as Bundle).containsKey(notificationKey)) {
                lookupKey = notificationKey
            }
        }
        return bundle.getString(lookupKey)
    }

    // Resolution order: first the key's own non-empty value; then a string resource named by
    // <key>_loc_key in packageName, formatted with the <key>_loc_args JSON array when present. An
    // unknown resource name or a format needing more arguments than given yields null.
    fun getLocalizedMessage2(resources: Resources, packageName: String, key: String): String? {
        var message: String? = getRawString(key)
        if (!TextUtils.isEmpty(message)) {
            return message
        }
        message = null

        val resourceName = getRawString("${key}_loc_key")
        if (!TextUtils.isEmpty(resourceName)) {
            val resId = resources.getIdentifier(resourceName, "string", packageName)
            if (resId == 0) {
                // Only the warning text buffer is allocated; nothing is reported
                val capacity = stripNotificationPrefix("${key}_loc_key").length + 49 + key.length
                StringBuilder(capacity)
            } else {
                val formatArgPlaceholders: JSONArray? = getJsonArray("${key}_loc_args")
                // Each element of the JSON array is read with optString to build the format
                // arguments.
                val formatArgs: Array<String>? = formatArgPlaceholders?.let { placeholders ->
                    Array(placeholders.length()) { index ->
                        placeholders.optString(index)
                    }
                }

                message = if (formatArgs == null) {
                    resources.getString(resId)
                } else {
                    try {
                        resources.getString(resId, *formatArgs)
                    }
                    catch (e: MissingFormatArgumentException) {
                        val strippedKey = stripNotificationPrefix(key)
                        val capacity = androidx.compose.ui.platform.StringHelpers.lengthPlus(Arrays.toString(formatArgs),
                            androidx.compose.ui.platform.StringHelpers.lengthPlus(strippedKey, 58))
                        StringBuilder(capacity)
                        null
                    }
                }
            }
        }

        return message
    }


    // Returns null for a missing or empty value or one parseInt rejects; for example, "12" gives
    // 12 and "1.5" gives null.
    fun getInteger(key: String): Int?
    {
        val value = getRawString(key)
        if (!TextUtils.isEmpty(value)) {
            try
            {
                return Integer.parseInt(value)
            }
            catch (e: NumberFormatException)
            {
                val capacity = androidx.compose.ui.platform.StringHelpers.lengthPlus(value, stripNotificationPrefix(key).length + 38)
                StringBuilder(capacity)
                return null
            }
        }

        return null
    }

    // True for "1" or "true" in any letter case; a missing value or any other text gives false.
    fun getBoolean(key: String): Boolean
    {
        val value = getRawString(key)
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    // Null when the value is missing or empty, or is not valid JSON array text.
    fun getJsonArray(key: String): JSONArray?
    {
        val value = getRawString(key)
        if (!TextUtils.isEmpty(value))
        {
            try
            {
                return JSONArray(value)
            }
            catch (e: JSONException)
            {
                val capacity = androidx.compose.ui.platform.StringHelpers.lengthPlus(value, stripNotificationPrefix(key).length + 50)
                StringBuilder(capacity)
                return null
            }
        }
        return null
    }

    // Returns a copy that keeps only "from" and keys starting with google.c.a. It iterates the
    // original's keys and removes them from the copy, so the payload bundle itself is left
    // unchanged.
    val filteredBundle: Bundle
        get()
        {
            val result =Bundle(payload as Bundle)
            for (key in (payload as Bundle).keySet())
                if (!key.startsWith("google.c.a.") && key != "from")
                    result.remove(key)
            return result
        }

    // Writes four big-endian bytes; write(Int) keeps the low 8 bits of each, so 0x01020304 gives
    // 01 02 03 04.
    fun addInt(value:Int)
    {

        (payload as ByteArrayOutputStream).write((value ushr 24).toByte().toInt())
        (payload as ByteArrayOutputStream).write((value ushr 16).toByte().toInt())
        (payload as ByteArrayOutputStream).write((value ushr 8).toByte().toInt())
        (payload as ByteArrayOutputStream).write((value ushr 0).toByte().toInt())
    }

    fun addEncoded(encodable: EncodableValue)
    {
        try
        {
            (payload as ByteArrayOutputStream).write(encodable.getEncoded())
        }
        catch (ex:Exception)
        {
            throw RuntimeException(ex.message, ex)
        }
    }

    // Writes a mode byte, then the float unless the value's type matches 0L. The mode is 1 or 2
    // for the other two type checks and 0 otherwise; both writes need a Parcel payload.
    fun addTypedValue(value: Long)
    {
        val unitType = UnitValue.typeOf(value)
        var mode = 0
        if (!UnitType.matches(unitType, 0L))
        {
            if (UnitType.matches(unitType, 4294967296L))
            {
                mode = 1
            }
            else if (UnitType.matches(unitType, 8589934592L)) {
                mode = 2
            }
        }
        writeByte2(mode.toByte())

        if (!UnitType.matches(UnitValue.typeOf(value), 0L))
        {
            writeFloat2(UnitValue.valueOf(value))
        }
    }

    fun writeByte2(value: Byte) {
        (payload as Parcel).writeByte(value)
    }

    fun writeFloat2(value:Float)
    {
        (payload as Parcel).writeFloat(value)
    }

    // Only type 1 recycles its Parcel and obtains a new one; every other type keeps its payload.
    override fun reset() {
        when (type){
            1 -> {
                (payload as Parcel).recycle()
                payload=Parcel.obtain()
            }
            else -> {

            }
        }
    }

    // Writes, in order, the interface token, the request, the client's request bundle and the
    // callback binder. Flag 1 is IBinder.FLAG_ONEWAY, so no reply Parcel is passed and any result
    // arrives through the callback stub.
    override fun sendBinderRequest(client: com.google.android.gms.common.api.Api.Client, callback: Any?) {
        val request = payload as RemoteRequest?
        val connection = client as ServiceClient
        val callbacks = callback as CompletionSource?
        val standardGnssCallback = StatusCallbackStub(callbacks)
        try {
            val connService = connection.getService() as ServiceProxy
            val mContext = connection.getRequestBundle()
            val data = Parcel.obtain()
            data.writeInterfaceToken(connService.descriptor)
            ParcelWriter.writeParcelable(data, request)
            ParcelWriter.writeParcelable(data, mContext)
            data.writeStrongBinder(standardGnssCallback)
            try {
                connService.remote.transact(14, data, null, 1)
            } finally {
                // The request Parcel is recycled whether transact returns or throws.
                data.recycle()
            }
        } catch (e: RemoteException) {
            // A remote failure is reported to the callback with Status.RESULT_INTERNAL_ERROR instead of being thrown.
            standardGnssCallback.onResult(Status.RESULT_INTERNAL_ERROR, false)
        }
    }

    // Matches the 8-byte block that a() processes.
    override fun b(): Int  {
        return 8
    }

    // Reads a big-endian unsigned 16-bit word; the masks drop byte sign extension, so 0xFF 0x01
    // gives 0xFF01.
    fun readWord(offSet: Int, input: ByteArray): Int {
        return ((input[offSet].toInt() shl 8) and 0xff00) + (input[(offSet) + 1].toInt() and 0xff)
    }

    companion object
    {
        // Additive inverse mod 65536; for example, negate(1) is 0xFFFF and negate(0) is 0.
        fun negate(x: Int): Int {
            return (0 - x) and 0xffff
        }

        /**
         * Multiplication modulo 65537, where 0 stands for 65536.
         */
        fun ideaMul(x: Int, y: Int): Int {
            // Zero stands for 65536, which is -1 mod 65537, so the product is -y mod 65537. For
            // example, x=0 and y=1 gives 65536, stored as 0.
            return if (x == 0) {
                (65537 - y) and 0xffff
            } else {
                if (y == 0) {
                    (65537 - x) and 0xffff
                } else {
                    // The product can exceed Int's range, so ushr reads its upper half as
                    // unsigned. Because 65536 is -1 mod 65537, low minus high (plus 1 on borrow)
                    // is the product mod 65537. For example, 256·256 = 65536 gives 0 - 1 + 1 = 0,
                    // meaning 65536.
                    val p: Int = x * y
                    ((p and 0xffff) - (p ushr 16) + if ((p and 0xffff) < (p ushr 16)) 1 else 0) and 0xffff
                }
            }
        }

        /**
         * Multiplicative inverse modulo 65537.
         */
        fun mulInv(x: Int): Int {
            var x = x
            // 0 and 1 are their own inverses, with 0 meaning 65536, which is -1.
            return if (x < 2) {
                x
            } else {

                // Runs extended Euclid on 65537 and x, keeping coefficients mod 65536. For
                // example, x=2 gives q=32768 and r=1, skips the loop and returns (1 - 32768) and
                // 0xffff = 32769; indeed 2·32769 = 65538 ≡ 1.
                var q: Int = 65537 / x
                var r: Int = 65537 % x
                var t0 = 1
                var t1 = q

                while (r != 1) {
                    q = x / r
                    x = x % r
                    t0 = (t0 + (q * t1)) and 0xffff
                    if (x == 1) {
                        return t0
                    }

                    q = r / x
                    r = r % x
                    t1 = (t1 + (q * t0)) and 0xffff
                }

                (1 - t1) and 0xffff
            }
        }

        // True when gcm.n.e or its gcm.notification. form equals "1", or when either form of the
        // icon key has any string value.
        fun isNotificationMessage(data: Bundle): Boolean
        {
            val val1 ="1"
            val val2 ="gcm.n.e"
            val val3 ="gcm.n.icon"

            val val4 = "gcm.n."
            val val5 = "gcm.notification."

            return (val1 == data.getString(val2)) ||
                    (val1 == data.getString(val2.replace(val4, val5))) ||
                    (data.getString(val3) != null) ||
                    (data.getString(val3.replace(val4, val5)) != null)
        }

        // Drops the 6-character gcm.n. prefix, so "gcm.n.title" becomes "title"; other keys pass
        // through unchanged.
        fun stripNotificationPrefix(key: String): String
        {
            return if (key.startsWith("gcm.n.")) key.substring(6) else key
        }

        // Type 9 yields the byte-stream payload used by writeBytes, addInt, addEncoded and
        // toByteArray.
        fun createByteArrayStream():GeofenceCallback
        {
            return GeofenceCallback(9)
        }
    }
}
