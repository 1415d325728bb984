/*
 * Holds the discovery parameters as a protobuf message with five fields: client id (1), discovery
 * strategy (2), packed device type list (3), scan mode (4) and duration in milliseconds (5).
 * Instances are immutable once built. They are made by DiscoveryParamsBuilder, either through its
 * setters and merges or through PARSER, which drives the builder's stream merge and then
 * buildPartial. getSerializedSize must run before writeTo streams the packed list, because it
 * stores the packed byte length that writeTo writes. The serialized size and the hash code are
 * cached in inherited memo fields after their first computation.
 */
package com.oplus.pantaconnect.discovery;

import app.core.AdvertisingProtoDescriptors;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;
import com.oplus.pantaconnect.agents.HashMixer;
import com.oplus.pantaconnect.agents.ValueHashMixer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

/**
 * Field accessors resolve through the descriptor and accessor table in
 * AdvertisingProtoDescriptors. The *_FIELD_NUMBER constants below match the tags that writeTo and
 * the builder's stream merge use.
 */
public final class DeviceDiscoveryParams extends GeneratedMessageV3 implements MessageOrBuilder {
    public static final int CLIENTID_FIELD_NUMBER = 1;
    public static final int DEVICETYPE_FIELD_NUMBER = 3;
    public static final int DISCOVERYSTRATEGY_FIELD_NUMBER = 2;
    public static final int DURATIONMILLIS_FIELD_NUMBER = 5;
    public static final int SCANMODE_FIELD_NUMBER = 4;
    private static final long serialVersionUID = 0;
    /**
     * Holds either a String or a UTF-8 ByteString. Each getter converts lazily and stores its
     * result back here, so later calls of the same kind skip the conversion.
     */
    private volatile Object clientId_ = "";
    /**
     * Byte length of the packed deviceType payload, with no tag or length prefix. It stays -1
     * until getSerializedSize runs, and writeTo reads it as the length prefix.
     */
    private int deviceTypeMemoizedSerializedSize;
    private Internal.IntList deviceType_ = GeneratedMessageV3.emptyIntList();
    private int discoveryStrategy_;
    private long durationMillis_;
    /**
     * Tri-state cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized;
    private int scanMode_;
    /**
     * Shared all-defaults message; newBuilder and toBuilder start from it, and mergeFromParams
     * treats it as a no-op merge.
     */
    private static final DeviceDiscoveryParams DEFAULT_INSTANCE = new DeviceDiscoveryParams();
    /**
     * Parses by merging the stream into a fresh builder and returning buildPartial. On any failure
     * the partly filled message is attached to the thrown InvalidProtocolBufferException so
     * callers can inspect what was read.
     */
    private static final Parser<DeviceDiscoveryParams> PARSER = new AbstractParser<DeviceDiscoveryParams>() {
        public DeviceDiscoveryParams parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            DiscoveryParamsBuilder builder = DeviceDiscoveryParams.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e2) {
                // A missing-field error is converted into the protocol exception type so parse
                // callers only need to handle one exception type.
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                // Any other I/O failure is wrapped the same way, so every error path carries the
                // unfinished message.
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
        }
    };

    /**
     * Used by buildPartial. Fields start at their initializer defaults, and copyTo then overwrites
     * only the ones the builder marked as set.
     */
    private DeviceDiscoveryParams(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.deviceTypeMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = (byte) -1;
    }

    /**
     * Builds the defaults instance: empty client id, strategy and scan mode 0, empty device type
     * list, duration 0.
     */
    private DeviceDiscoveryParams() {
        this.deviceTypeMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = (byte) -1;
        this.clientId_ = "";
        this.discoveryStrategy_ = 0;
        this.deviceType_ = GeneratedMessageV3.emptyIntList();
        this.scanMode_ = 0;
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new DeviceDiscoveryParams();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AdvertisingProtoDescriptors.deviceDiscoveryParamsDescriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AdvertisingProtoDescriptors.deviceDiscoveryParamsFieldAccessorTable.ensureFieldAccessorsInitialized(DeviceDiscoveryParams.class, DiscoveryParamsBuilder.class);
    }

    /**
     * If the field holds bytes, they are decoded as UTF-8 and the String is cached in their place,
     * so later calls return it directly.
     */
    public String getClientId() {
        Object ref = this.clientId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.clientId_ = s;
        return s;
    }

    /**
     * The reverse of getClientId: a String is encoded to UTF-8 once, and the ByteString replaces
     * it in the field.
     */
    public ByteString getClientIdBytes() {
        Object ref = this.clientId_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.clientId_ = b;
        return b;
    }

    public int getDiscoveryStrategyValue() {
        return this.discoveryStrategy_;
    }

    /**
     * Numbers with no matching constant map to UNRECOGNIZED rather than null;
     * getDiscoveryStrategyValue still returns the raw number.
     */
    public InternalDiscoveryStrategy getDiscoveryStrategy() {
        InternalDiscoveryStrategy result = InternalDiscoveryStrategy.forNumber(this.discoveryStrategy_);
        return result == null ? InternalDiscoveryStrategy.UNRECOGNIZED : result;
    }

    public List<Integer> getDeviceTypeList() {
        return this.deviceType_;
    }

    public int getDeviceTypeCount() {
        return this.deviceType_.size();
    }

    public int getDeviceType(int index) {
        return this.deviceType_.getInt(index);
    }

    public int getScanModeValue() {
        return this.scanMode_;
    }

    /**
     * Unknown numbers map to UNRECOGNIZED, as with the discovery strategy.
     */
    public InternalScanMode getScanMode() {
        InternalScanMode result = InternalScanMode.forNumber(this.scanMode_);
        return result == null ? InternalScanMode.UNRECOGNIZED : result;
    }

    public long getDurationMillis() {
        return this.durationMillis_;
    }

    /**
     * Nothing here checks for required fields. The first call stores 1 and returns true, and no
     * shown code ever stores 0.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Called for its side effect: it fills deviceTypeMemoizedSerializedSize, which the packed
        // length prefix below needs. Skipping it on a fresh message would write -1 as the length.
        getSerializedSize();
        // Each scalar field is written only when it differs from its default, so an all-defaults
        // message serializes to just its unknown fields.
        if (!GeneratedMessageV3.isStringEmpty(this.clientId_)) {
            GeneratedMessageV3.writeString(output, 1, this.clientId_);
        }
        // The strategy is omitted when it equals BLE's number, the value the decoder assumes when
        // field 2 is absent.
        if (this.discoveryStrategy_ != InternalDiscoveryStrategy.BLE.getNumber()) {
            output.writeEnum(2, this.discoveryStrategy_);
        }
        // deviceType is written packed: tag 26 is field 3 with the length-delimited wire type
        if (getDeviceTypeList().size() > 0) {
            output.writeUInt32NoTag(26);
            output.writeUInt32NoTag(this.deviceTypeMemoizedSerializedSize);
        }
        // The values are written without tags after the single field-3 tag and length. For an
        // empty list the loop writes nothing, which matches the skipped header.
        for (int i = 0; i < this.deviceType_.size(); i++) {
            output.writeInt32NoTag(this.deviceType_.getInt(i));
        }
        if (this.scanMode_ != InternalScanMode.SCAN_MODE_LOW_POWER.getNumber()) {
            output.writeEnum(4, this.scanMode_);
        }
        long j = this.durationMillis_;
        if (j != 0) {
            output.writeInt64(5, j);
        }
        // Unknown fields kept from parsing are written back unchanged, so data this class does not
        // model survives a round trip.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first computation. Because the message is immutable, the
        // cached total stays valid.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if (!GeneratedMessageV3.isStringEmpty(this.clientId_)) {
            size2 = 0 + GeneratedMessageV3.computeStringSize(1, this.clientId_);
        }
        if (this.discoveryStrategy_ != InternalDiscoveryStrategy.BLE.getNumber()) {
            size2 += CodedOutputStream.computeEnumSize(2, this.discoveryStrategy_);
        }
        int dataSize = 0;
        // For example, a device type list [1, 300] gives varint sizes 1 + 2, so dataSize is 3.
        for (int i = 0; i < this.deviceType_.size(); i++) {
            dataSize += CodedOutputStream.computeInt32SizeNoTag(this.deviceType_.getInt(i));
        }
        int size3 = size2 + dataSize;
        // A non-empty list adds one byte for tag 26 plus the varint of dataSize. For [1, 300] that
        // is 1 + 1 + 3 = 5 bytes in total.
        if (!getDeviceTypeList().isEmpty()) {
            size3 = size3 + 1 + CodedOutputStream.computeInt32SizeNoTag(dataSize);
        }
        // This is stored even for an empty list (as 0), so writeTo never sees the -1 sentinel
        // after this method has run.
        this.deviceTypeMemoizedSerializedSize = dataSize;
        if (this.scanMode_ != InternalScanMode.SCAN_MODE_LOW_POWER.getNumber()) {
            size3 += CodedOutputStream.computeEnumSize(4, this.scanMode_);
        }
        long j = this.durationMillis_;
        // A zero duration is omitted, matching writeTo.
        if (j != 0) {
            size3 += CodedOutputStream.computeInt64Size(5, j);
        }
        int size4 = size3 + getUnknownFields().getSerializedSize();
        this.memoizedSize = size4;
        return size4;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects of other types fall through to the inherited comparison.
        if (!(obj instanceof DeviceDiscoveryParams)) {
            return super.equals(obj);
        }
        DeviceDiscoveryParams other = (DeviceDiscoveryParams) obj;
        // The client id is compared as decoded strings, so a String-backed and a ByteString-backed
        // instance with the same text are equal. Enum fields are compared by raw number.
        if (getClientId().equals(other.getClientId()) && this.discoveryStrategy_ == other.discoveryStrategy_ && getDeviceTypeList().equals(other.getDeviceTypeList()) && this.scanMode_ == other.scanMode_ && getDurationMillis() == other.getDurationMillis() && getUnknownFields().equals(other.getUnknownFields())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a message whose hash happens to come out as 0 is
        // recomputed on every call.
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Each field contributes its field number and its value, mixed with the multipliers 37 and
        // 53, starting from the descriptor's hash.
        int hash = (((getDescriptor().hashCode() + 779) * 37) + 1) * 53;
        int hashCode = getClientId().hashCode();
        int hash2 = (hashCode + hash) * 37;
        int i2 = this.discoveryStrategy_;
        int hash3 = ((hash2 + 2) * 53) + i2;
        // The device type list contributes only when it is non-empty, keeping empty and absent
        // equivalent, as on the wire.
        if (getDeviceTypeCount() > 0) {
            int mixed = HashMixer.mix(hash3, 37, 3, 53);
            hash3 = getDeviceTypeList().hashCode() + mixed;
        }
        // The scan mode and the field numbers 4 and 5 are folded in through HashMixer and
        // ValueHashMixer, using the same 37 and 53 constants.
        int hash4 = ValueHashMixer.addAndMix(HashMixer.mix(hash3, 37, 4, 53), this.scanMode_, 37, 5, 53);
        // The 64-bit duration is reduced with Internal.hashLong before it is added.
        int hashLong = Internal.hashLong(getDurationMillis()) + hash4;
        int hash5 = (hashLong * 29) + getUnknownFields().hashCode();
        this.memoizedHashCode = hash5;
        return hash5;
    }

    public static DeviceDiscoveryParams parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceDiscoveryParams parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeviceDiscoveryParams parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceDiscoveryParams parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeviceDiscoveryParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceDiscoveryParams parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeviceDiscoveryParams parseFrom(InputStream input) throws IOException {
        // Stream overloads go through parseWithIOException, so plain I/O errors surface as
        // IOException instead of being wrapped.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static DeviceDiscoveryParams parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static DeviceDiscoveryParams parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix first and then parses only that many bytes, which allows
        // several messages to be read from one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static DeviceDiscoveryParams parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static DeviceDiscoveryParams parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static DeviceDiscoveryParams parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static DiscoveryParamsBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static DiscoveryParamsBuilder newBuilder(DeviceDiscoveryParams prototype) {
        // Starts from a fresh builder and merges in the prototype's non-default fields.
        return DEFAULT_INSTANCE.toBuilder().mergeFromParams(prototype);
    }

    public DiscoveryParamsBuilder newBuilderForType() {
        return newBuilder();
    }

    public static DeviceDiscoveryParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public DiscoveryParamsBuilder toBuilder() {
        DeviceDiscoveryParams deviceDiscoveryParams = DEFAULT_INSTANCE;
        // The defaults instance needs no merge, so it gets an empty builder directly; any other
        // instance is copied in through mergeFromParams.
        return this == deviceDiscoveryParams ? new DiscoveryParamsBuilder() : new DiscoveryParamsBuilder().mergeFromParams(this);
    }

    @Override
    public DiscoveryParamsBuilder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new DiscoveryParamsBuilder(parent);
    }

    public DeviceDiscoveryParams getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<DeviceDiscoveryParams> parser() {
        return PARSER;
    }

    @Override
    public Parser<DeviceDiscoveryParams> getParserForType() {
        return PARSER;
    }

    public static final class DiscoveryParamsBuilder extends GeneratedMessageV3.Builder<DiscoveryParamsBuilder> implements MessageOrBuilder {
        /**
         * Bit flags marking which fields were assigned: 1 client id, 2 strategy, 4 device type
         * list, 8 scan mode, 16 duration. Only flagged fields are copied by copyTo.
         */
        public int bitField;
        public Object clientId_;
        public Internal.IntList deviceType_;
        public int discoveryStrategy_;
        public long durationMillis_;
        public int scanMode_;

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AdvertisingProtoDescriptors.deviceDiscoveryParamsFieldAccessorTable.ensureFieldAccessorsInitialized(DeviceDiscoveryParams.class, DiscoveryParamsBuilder.class);
        }

        public DiscoveryParamsBuilder() {
            this.clientId_ = "";
            this.discoveryStrategy_ = 0;
            this.deviceType_ = DeviceDiscoveryParams.emptyIntList();
            this.scanMode_ = 0;
        }

        /**
         * Variant that takes a parent, passed to the base builder for nested builders that report
         * changes upward.
         */
        public DiscoveryParamsBuilder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.clientId_ = "";
            this.discoveryStrategy_ = 0;
            this.deviceType_ = DeviceDiscoveryParams.emptyIntList();
            this.scanMode_ = 0;
        }

        @Override
        public DiscoveryParamsBuilder clear() {
            super.clear();
            // Resetting the flags as well as the values makes a later buildPartial produce an
            // all-defaults message.
            this.bitField = 0;
            this.clientId_ = "";
            this.discoveryStrategy_ = 0;
            this.deviceType_ = DeviceDiscoveryParams.emptyIntList();
            this.scanMode_ = 0;
            this.durationMillis_ = 0;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return AdvertisingProtoDescriptors.deviceDiscoveryParamsDescriptor;
        }

        public DeviceDiscoveryParams getDefaultInstanceForType() {
            return DeviceDiscoveryParams.getDefaultInstance();
        }

        public DeviceDiscoveryParams build() {
            // No field is required, so the uninitialized exception below cannot be reached through
            // this class's own checks.
            DeviceDiscoveryParams result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        public DeviceDiscoveryParams buildPartial() {
            DeviceDiscoveryParams result = new DeviceDiscoveryParams(this);
            // With no flags set, the result keeps the defaults from its constructor, and the copy
            // is skipped.
            if (this.bitField != 0) {
                copyTo(result);
            }
            // onBuilt lets the base builder react to the build, for example its parent handling.
            onBuilt();
            return result;
        }

        // Copies only the fields whose bits are set in bitField.
        public final void copyTo(DeviceDiscoveryParams result) {
            int to_bitField = this.bitField;
            if ((to_bitField & 1) != 0) {
                result.clientId_ = this.clientId_;
            }
            if ((to_bitField & 2) != 0) {
                result.discoveryStrategy_ = this.discoveryStrategy_;
            }
            if ((to_bitField & 4) != 0) {
                // Freezing the list lets the message and the builder share it safely: any later
                // builder change goes through ensureDeviceTypeMutable, which copies a frozen list
                // first.
                this.deviceType_.makeImmutable();
                result.deviceType_ = this.deviceType_;
            }
            if ((to_bitField & 8) != 0) {
                result.scanMode_ = this.scanMode_;
            }
            if ((to_bitField & 16) != 0) {
                result.durationMillis_ = this.durationMillis_;
            }
        }

        public DiscoveryParamsBuilder clone() {
            return (DiscoveryParamsBuilder) super.clone();
        }

        @Override
        public DiscoveryParamsBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (DiscoveryParamsBuilder) super.addRepeatedField(field, value);
        }

        /**
         * Messages of this exact type take the typed fast path; any other message is merged field
         * by field through the descriptor.
         */
        public DiscoveryParamsBuilder mergeFrom(Message other) {
            if (other instanceof DeviceDiscoveryParams) {
                return mergeFromParams((DeviceDiscoveryParams) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public DiscoveryParamsBuilder mergeFromParams(DeviceDiscoveryParams other) {
            // Merging the shared defaults instance changes nothing, so it returns early without
            // calling onChanged.
            if (other == DeviceDiscoveryParams.getDefaultInstance()) {
                return this;
            }
            // Scalars are overwritten only when the source holds a non-default value, so merging
            // {duration 0} into {duration 500} keeps 500.
            if (!other.getClientId().isEmpty()) {
                // The raw field is copied as is, String or ByteString, so no UTF-8 conversion
                // happens here.
                this.clientId_ = other.clientId_;
                this.bitField |= 1;
                onChanged();
            }
            if (other.discoveryStrategy_ != 0) {
                setDiscoveryStrategyValue(other.getDiscoveryStrategyValue());
            }
            // Repeated values are appended, not replaced: merging [2, 3] into [1] yields [1, 2,
            // 3].
            if (!other.deviceType_.isEmpty()) {
                // An empty builder list adopts the source list directly after freezing it, which
                // avoids a copy; a later append will copy it.
                if (this.deviceType_.isEmpty()) {
                    this.deviceType_ = other.deviceType_;
                    this.deviceType_.makeImmutable();
                    this.bitField |= 4;
                } else {
                    // A non-empty builder list is copied first if frozen, so the source message's
                    // list is never changed.
                    ensureDeviceTypeMutable();
                    this.deviceType_.addAll(other.deviceType_);
                }
                onChanged();
            }
            if (other.scanMode_ != 0) {
                setScanModeValue(other.getScanModeValue());
            }
            if (other.getDurationMillis() != 0) {
                setDurationMillis(other.getDurationMillis());
            }
            // The source's unknown fields are combined with the builder's, so both sets are kept.
            mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        public DiscoveryParamsBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            // A null registry fails here, before any byte of input is read.
            Objects.requireNonNull(extensionRegistry);
            boolean done = false;
            while (!done) {
                try {
                    try {
                        // Each tag is (field number << 3) | wire type, and tag 0 marks the end of
                        // input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // Tag 10 is field 1, length-delimited. Invalid UTF-8 in the client id
                            // makes this read fail.
                            this.clientId_ = input.readStringRequireUtf8();
                            this.bitField |= 1;
                        } else if (tag == 16) {
                            // Tag 16 is field 2 as a varint. The raw number is kept even when it
                            // matches no enum constant.
                            this.discoveryStrategy_ = input.readEnum();
                            this.bitField |= 2;
                        } else if (tag == 24) {
                            // Tag 24 is one unpacked device type; both encodings are accepted and
                            // append to the same list.
                            int v = input.readInt32();
                            ensureDeviceTypeMutable();
                            this.deviceType_.addInt(v);
                        } else if (tag == 26) {
                            // packed deviceType values
                            int length = input.readRawVarint32();
                            // The limit confines the loop to the packed payload. For a length of 3
                            // holding the varints 1 and 300, it reads two values and then stops.
                            int limit = input.pushLimit(length);
                            ensureDeviceTypeMutable();
                            while (input.getBytesUntilLimit() > 0) {
                                this.deviceType_.addInt(input.readInt32());
                            }
                            // Restores the outer limit so the following tags are read from the
                            // rest of the message.
                            input.popLimit(limit);
                        } else if (tag == 32) {
                            // Tags 32 and 40 are fields 4 and 5 as varints; each sets its flag so
                            // buildPartial copies it.
                            this.scanMode_ = input.readEnum();
                            this.bitField |= 8;
                        } else if (tag == 40) {
                            this.durationMillis_ = input.readInt64();
                            this.bitField |= 16;
                        } else if (!parseUnknownField(input, extensionRegistry, tag)) {
                            // parseUnknownField stores unrecognised fields for re-serialization. A
                            // false return, such as at an end-group tag, stops the merge.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // A protocol exception that wraps an I/O failure is unwrapped so callers
                        // see the underlying IOException.
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    // Listeners are notified even when parsing fails partway, since fields read
                    // before the error are already in the builder.
                    onChanged();
                    throw e;
                }
            }
            onChanged();
            return this;
        }

        public final void ensureDeviceTypeMutable() {
            // A list frozen by copyTo or by adopting another message is replaced with a modifiable
            // copy before any append.
            if (!this.deviceType_.isModifiable()) {
                this.deviceType_ = GeneratedMessageV3.makeMutableCopy(this.deviceType_);
            }
            // The flag is set even when nothing is added afterwards, so even an empty packed entry
            // marks the list as present for copyTo.
            this.bitField |= 4;
        }

        /**
         * Stores the raw number without checking it against the enum and marks field 2 as set.
         */
        public DiscoveryParamsBuilder setDiscoveryStrategyValue(int value) {
            this.discoveryStrategy_ = value;
            this.bitField |= 2;
            onChanged();
            return this;
        }

        public DiscoveryParamsBuilder setField(Descriptors.FieldDescriptor field, Object value) {
            return (DiscoveryParamsBuilder) super.setField(field, value);
        }

        public DiscoveryParamsBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (DiscoveryParamsBuilder) super.setRepeatedField(field, index, value);
        }

        public final DiscoveryParamsBuilder setUnknownFields(UnknownFieldSet unknownFields) {
            return (DiscoveryParamsBuilder) super.setUnknownFields(unknownFields);
        }

        public final DiscoveryParamsBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (DiscoveryParamsBuilder) super.mergeUnknownFields(unknownFields);
        }

        @Override
        public DiscoveryParamsBuilder clearField(Descriptors.FieldDescriptor field) {
            return (DiscoveryParamsBuilder) super.clearField(field);
        }

        public DiscoveryParamsBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (DiscoveryParamsBuilder) super.clearOneof(oneof);
        }

        /**
         * Stores the raw scan mode number unchecked and marks field 4 as set.
         */
        public DiscoveryParamsBuilder setScanModeValue(int value) {
            this.scanMode_ = value;
            this.bitField |= 8;
            onChanged();
            return this;
        }

        /**
         * Any long is accepted, including negative values; a zero value is still flagged but is
         * omitted when serialized.
         */
        public DiscoveryParamsBuilder setDurationMillis(long value) {
            this.durationMillis_ = value;
            this.bitField |= 16;
            onChanged();
            return this;
        }
    }
}
