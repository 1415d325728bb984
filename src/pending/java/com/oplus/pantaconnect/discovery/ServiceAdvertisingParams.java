/*
 * Holds the settings for advertising one service as an immutable protocol buffer message with five
 * fields: a service name, three enum values kept as raw ints, and a byte payload. A Builder
 * collects values and sets one bit in a mask for each field it changes; buildPartial copies only
 * the marked fields into a new message. Parsing runs the other way: the shared PARSER creates a
 * builder, feeds it the wire stream tag by tag, and builds the result, attaching the partial
 * message to any parse error. The serialized size, hash code and initialization status are
 * computed once and cached on the message, so they rely on its field values staying fixed once
 * built.
 */
package com.oplus.pantaconnect.discovery;

import app.core.AdvertisingProtoDescriptors;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;
import com.oplus.pantaconnect.agents.HashCombiner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class ServiceAdvertisingParams extends GeneratedMessageV3 implements
        MessageOrBuilder {
    /**
     * Wire field numbers. Each parse tag in the builder equals field number times 8 plus the wire
     * type; for example the name is 1*8+2 = 10.
     */
    public static final int DISCOVERABLEDEVICETYPE_FIELD_NUMBER = 3;
    public static final int DISCOVERABLESERVICEUSERTYPE_FIELD_NUMBER = 4;
    public static final int DISCOVERYSTRATEGY_FIELD_NUMBER = 2;
    public static final int SERVICEDATA_FIELD_NUMBER = 5;
    public static final int SERVICENAME_FIELD_NUMBER = 1;
    /**
     * Enum fields are stored as raw ints, so numbers with no matching constant survive a parse and
     * are written back unchanged. The typed getters map such numbers to UNRECOGNIZED.
     */
    private int discoverableDeviceType_ = 0;
    private int discoverableServiceUserType_ = 0;
    private int discoveryStrategy_ = 0;
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means initialized and 0 means not
     * initialized.
     */
    private byte memoizedIsInitialized;
    /**
     * Payload for field 5. Both constructors set it to ByteString.EMPTY, so it is never null.
     */
    private ByteString serviceData_;
    /**
     * Holds either a String or the UTF-8 ByteString read from the wire. The two getters replace it
     * with whichever form was last requested, and volatile makes the replaced reference visible to
     * other threads.
     */
    private volatile Object serviceName_ = "";

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements
            MessageOrBuilder {
        /**
         * One bit per field that has been set: 1 name, 2 strategy, 4 device type, 8 user type, 16
         * data. copyFieldsTo reads the mask and clear resets it.
         */
        public int bitField;
        public int discoverableDeviceType;
        public int discoverableServiceUserType;
        public int discoveryStrategy;
        public ByteString serviceData;
        /**
         * Like the message field, this may hold a String or a ByteString, and it is handed to the
         * message unchanged.
         */
        public Object serviceName;

        public Builder() {
            this.serviceName = "";
            this.discoveryStrategy = 0;
            this.discoverableDeviceType = 0;
            this.discoverableServiceUserType = 0;
            this.serviceData = ByteString.EMPTY;
        }

        /**
         * Called by toBuilder. The marker argument is ignored and is always null in the calls
         * here.
         */
        public /* synthetic */ Builder(SyntheticAccess access) {
            this();
        }

        /**
         * Used when this builder is nested in a parent builder, which receives change notices
         * through onChanged.
         */
        public Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.serviceName = "";
            this.discoveryStrategy = 0;
            this.discoverableDeviceType = 0;
            this.discoverableServiceUserType = 0;
            this.serviceData = ByteString.EMPTY;
        }

        public /* synthetic */ Builder(GeneratedMessageV3.BuilderParent builderParent,
                SyntheticAccess access) {
            this(builderParent);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return (Builder) super.addRepeatedField(fieldDescriptor, obj);
        }

        @Override
        public ServiceAdvertisingParams build() {
            // Adds one check to buildPartial: UninitializedMessageException is thrown if the
            // result reports that it is not initialized.
            ServiceAdvertisingParams params = buildPartial();
            if (params.isInitialized()) {
                return params;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(params);
        }

        @Override
        public ServiceAdvertisingParams buildPartial() {
            ServiceAdvertisingParams params = new ServiceAdvertisingParams(this, null);
            // With no bits set, the message keeps its declared defaults (empty name, zero enums,
            // empty data), so the copy is skipped.
            if (this.bitField != 0) {
                copyFieldsTo(params);
            }
            // Tells the base builder that a message was produced from its current state.
            onBuilt();
            return params;
        }

        @Override
        public Builder clear() {
            super.clear();
            // Resets the set-bits mask together with every value, so a later build yields the
            // defaults.
            this.bitField = 0;
            this.serviceName = "";
            this.discoveryStrategy = 0;
            this.discoverableDeviceType = 0;
            this.discoverableServiceUserType = 0;
            this.serviceData = ByteString.EMPTY;
            return this;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return (Builder) super.clearField(fieldDescriptor);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return (Builder) super.clearOneof(oneofDescriptor);
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        /**
         * Each bit gates one assignment, so a field never set on the builder leaves the message's
         * default in place. For example, bitField 6 (2|4) copies only the strategy and the device
         * type.
         */
        public final void copyFieldsTo(ServiceAdvertisingParams params) {
            int bits = this.bitField;
            if ((bits & 1) != 0) {
                params.serviceName_ = this.serviceName;
            }
            if ((bits & 2) != 0) {
                params.discoveryStrategy_ = this.discoveryStrategy;
            }
            if ((bits & 4) != 0) {
                params.discoverableDeviceType_ = this.discoverableDeviceType;
            }
            if ((bits & 8) != 0) {
                params.discoverableServiceUserType_ = this.discoverableServiceUserType;
            }
            if ((bits & 16) != 0) {
                params.serviceData_ = this.serviceData;
            }
        }

        @Override
        public ServiceAdvertisingParams getDefaultInstanceForType() {
            return ServiceAdvertisingParams.getDefaultInstance();
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return AdvertisingProtoDescriptors.serviceAdvertisingParamsDescriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AdvertisingProtoDescriptors.serviceAdvertisingParamsFieldAccessorTable.ensureFieldAccessorsInitialized(
                    ServiceAdvertisingParams.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            // The builder has no required fields to check, so it always reports initialized.
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream codedInputStream,
                ExtensionRegistryLite extensionRegistryLite) throws IOException {
            // A null registry throws NullPointerException before any byte is read.
            Objects.requireNonNull(extensionRegistryLite);
            boolean done = false;
            while (!done) {
                try {
                    try {
                        // Tags 16, 24 and 32 are fields 2 to 4 as varints, and tag 42 is field 5
                        // as length-delimited bytes. A tag of 0 means the input has ended.
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            done = true;
                        } else if (readTag == 10) {
                            // readStringRequireUtf8 throws on invalid UTF-8, which ends the parse.
                            this.serviceName = codedInputStream.readStringRequireUtf8();
                            this.bitField |= 1;
                        } else if (readTag == 16) {
                            // The enum number is stored exactly as read, including numbers that no
                            // enum constant knows.
                            this.discoveryStrategy = codedInputStream.readEnum();
                            this.bitField |= 2;
                        } else if (readTag == 24) {
                            this.discoverableDeviceType = codedInputStream.readEnum();
                            this.bitField |= 4;
                        } else if (readTag == 32) {
                            this.discoverableServiceUserType = codedInputStream.readEnum();
                            this.bitField |= 8;
                        } else if (readTag == 42) {
                            this.serviceData = codedInputStream.readBytes();
                            this.bitField |= 16;
                        } else if (!parseUnknownField(codedInputStream, extensionRegistryLite,
                                readTag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // unwrapIOException rethrows the underlying IOException when the protobuf
                        // exception only wraps one.
                        throw e.unwrapIOException();
                    }
                } catch (Throwable throwable) {
                    // Fields read before the failure stay set on the builder, and the parent still
                    // gets a change notice before the exception propagates.
                    onChanged();
                    throw throwable;
                }
            }
            onChanged();
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return (Builder) super.mergeUnknownFields(unknownFieldSet);
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return (Builder) super.setField(fieldDescriptor, obj);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int index, Object obj) {
            return (Builder) super.setRepeatedField(fieldDescriptor, index, obj);
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return (Builder) super.setUnknownFields(unknownFieldSet);
        }

        @Override
        public Builder mergeFrom(Message message) {
            // A message of the same type takes the field-by-field path; any other message falls
            // back to the descriptor-driven merge in the base class.
            if (message instanceof ServiceAdvertisingParams) {
                return mergeParams((ServiceAdvertisingParams) message);
            }
            super.mergeFrom(message);
            return this;
        }

        public Builder mergeParams(ServiceAdvertisingParams params) {
            // Identity check: the shared default instance carries nothing to merge, so the method
            // returns at once.
            if (params == ServiceAdvertisingParams.getDefaultInstance()) {
                return this;
            }
            // Proto3 merge rule: only non-default values overwrite this builder, so an empty name
            // or a zero enum in params never clears a value already set here. getServiceName may
            // decode the bytes stored in params into a String as a side effect, and the raw field
            // copied next is that cached object.
            if (!params.getServiceName().isEmpty()) {
                this.serviceName = params.serviceName_;
                this.bitField |= 1;
                onChanged();
            }
            if (params.discoveryStrategy_ != 0) {
                setDiscoveryStrategyValue(params.getDiscoveryStrategyValue());
            }
            if (params.discoverableDeviceType_ != 0) {
                setDiscoverableDeviceTypeValue(params.getDiscoverableDeviceTypeValue());
            }
            if (params.discoverableServiceUserType_ != 0) {
                setDiscoverableServiceUserTypeValue(params.getDiscoverableServiceUserTypeValue());
            }
            // The data is copied unless it is the shared ByteString.EMPTY instance.
            if (params.getServiceData() != ByteString.EMPTY) {
                setServiceData(params.getServiceData());
            }
            // Unknown fields from params are merged in, so fields this type does not know survive
            // a toBuilder and build round trip.
            mergeUnknownFields(params.getUnknownFields());
            onChanged();
            return this;
        }

        public Builder setServiceData(ByteString byteString) {
            // Null data throws NullPointerException. To clear the field, pass ByteString.EMPTY.
            Objects.requireNonNull(byteString);
            this.serviceData = byteString;
            this.bitField |= 16;
            onChanged();
            return this;
        }

        /**
         * Any int is accepted without being checked against the enum, and the bit is set even for
         * 0, so buildPartial then copies that 0.
         */
        public Builder setDiscoveryStrategyValue(int value) {
            this.discoveryStrategy = value;
            this.bitField |= 2;
            onChanged();
            return this;
        }

        public Builder setDiscoverableDeviceTypeValue(int value) {
            this.discoverableDeviceType = value;
            this.bitField |= 4;
            onChanged();
            return this;
        }

        public Builder setDiscoverableServiceUserTypeValue(int value) {
            this.discoverableServiceUserType = value;
            this.bitField |= 8;
            onChanged();
            return this;
        }
    }

    /** Marker type for the accessor constructors. */
    public static /* synthetic */ class SyntheticAccess {
    }

    /**
     * Forwarding constructor that buildPartial calls with a null marker.
     */
    public /* synthetic */ ServiceAdvertisingParams(GeneratedMessageV3.Builder builder, SyntheticAccess access) {
        this(builder);
    }

    /**
     * The base constructor takes the builder's unknown fields. The builder's other values arrive
     * afterwards through copyFieldsTo, so until then the message holds its declared defaults.
     */
    private ServiceAdvertisingParams(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.serviceData_ = ByteString.EMPTY;
        this.memoizedIsInitialized = -1;
    }

    public static Builder newBuilder() {
        // Goes through the default instance's toBuilder, which returns a fresh empty builder for
        // that instance.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ServiceAdvertisingParams params) {
        // Copies only the non-default values of params, following the rules of mergeParams.
        return DEFAULT_INSTANCE.toBuilder().mergeParams(params);
    }

    public static ServiceAdvertisingParams parseDelimitedFrom(InputStream inputStream) throws IOException {
        // Reads a varint length prefix, then that many bytes as one message. Returns null when the
        // stream is already at its end.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static ServiceAdvertisingParams parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static Parser<ServiceAdvertisingParams> parser() {
        return PARSER;
    }

    /** Verifies that the bytes are valid UTF-8. */
    public static void access$800(ByteString byteString) throws IllegalArgumentException {
        // Throws IllegalArgumentException when the bytes are not valid UTF-8.
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut. An object of a different type goes to the base equals, which compares
        // descriptors and field values.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ServiceAdvertisingParams)) {
            return super.equals(obj);
        }
        ServiceAdvertisingParams params = (ServiceAdvertisingParams) obj;
        // Names compare as decoded strings, so a name held as bytes equals one held as a String
        // when their text matches. Enums compare by raw int, so two different unrecognized numbers
        // are unequal.
        if (!getServiceName().equals(params.getServiceName())) {
            return false;
        }
        if (this.discoveryStrategy_ != params.discoveryStrategy_) {
            return false;
        }
        if (this.discoverableDeviceType_ != params.discoverableDeviceType_) {
            return false;
        }
        if (this.discoverableServiceUserType_ != params.discoverableServiceUserType_) {
            return false;
        }
        if (!getServiceData().equals(params.getServiceData())) {
            return false;
        }
        return getUnknownFields().equals(params.getUnknownFields());
    }

    public InternalDiscoverableDeviceType getDiscoverableDeviceType() {
        // forNumber returns null for a number with no constant, and that case becomes
        // UNRECOGNIZED. The raw number stays available from getDiscoverableDeviceTypeValue.
        InternalDiscoverableDeviceType forNumber = InternalDiscoverableDeviceType.forNumber(this.discoverableDeviceType_);
        return forNumber == null ? InternalDiscoverableDeviceType.UNRECOGNIZED : forNumber;
    }

    public int getDiscoverableDeviceTypeValue() {
        return this.discoverableDeviceType_;
    }

    public InternalDiscoverableServiceUserType getDiscoverableServiceUserType() {
        InternalDiscoverableServiceUserType forNumber = InternalDiscoverableServiceUserType.forNumber(this.discoverableServiceUserType_);
        return forNumber == null ? InternalDiscoverableServiceUserType.UNRECOGNIZED : forNumber;
    }

    public int getDiscoverableServiceUserTypeValue() {
        return this.discoverableServiceUserType_;
    }

    public InternalDiscoveryStrategy getDiscoveryStrategy() {
        InternalDiscoveryStrategy forNumber = InternalDiscoveryStrategy.forNumber(this.discoveryStrategy_);
        return forNumber == null ? InternalDiscoveryStrategy.UNRECOGNIZED : forNumber;
    }

    public int getDiscoveryStrategyValue() {
        return this.discoveryStrategy_;
    }

    @Override
    public Parser<ServiceAdvertisingParams> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1, meaning not computed. Once set, the cached size is returned
        // without reading the fields again.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        // Proto3 leaves default values off the wire, so an empty name adds 0 bytes. For a
        // 4-character ASCII name, computeStringSize gives 1 tag byte + 1 length byte + 4 = 6.
        int computeStringSize = !GeneratedMessageV3.isStringEmpty(this.serviceName_) ? GeneratedMessageV3.computeStringSize(1, this.serviceName_) : 0;
        // Each enum is counted only when it differs from the number of the named constant. writeTo
        // makes the same tests, and the two must stay in step or the size and the bytes written
        // will disagree.
        if (this.discoveryStrategy_ != InternalDiscoveryStrategy.BLE.getNumber()) {
            computeStringSize += CodedOutputStream.computeEnumSize(2, this.discoveryStrategy_);
        }
        if (this.discoverableDeviceType_ != InternalDiscoverableDeviceType.SAME_ACCOUNT_DEVICE.getNumber()) {
            computeStringSize += CodedOutputStream.computeEnumSize(3, this.discoverableDeviceType_);
        }
        if (this.discoverableServiceUserType_ != InternalDiscoverableServiceUserType.PRIVATE.getNumber()) {
            computeStringSize += CodedOutputStream.computeEnumSize(4, this.discoverableServiceUserType_);
        }
        if (!this.serviceData_.isEmpty()) {
            computeStringSize += CodedOutputStream.computeBytesSize(5, this.serviceData_);
        }
        // Unknown fields kept from parsing are included in the total.
        int serializedSize = getUnknownFields().getSerializedSize() + computeStringSize;
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    public ByteString getServiceData() {
        return this.serviceData_;
    }

    public String getServiceName() {
        // Decodes a name that was read as bytes and caches the String in place, so later calls
        // skip the decode. Threads that call this at the same time may each decode, and they get
        // equal strings.
        Object obj = this.serviceName_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String stringUtf8 = ((ByteString) obj).toStringUtf8();
        this.serviceName_ = stringUtf8;
        return stringUtf8;
    }

    public ByteString getServiceNameBytes() {
        // Mirror of getServiceName: encodes a String once and caches the resulting bytes.
        Object obj = this.serviceName_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.serviceName_ = copyFromUtf8;
        return copyFromUtf8;
    }

    @Override
    public int hashCode() {
        // A value of 0 marks the hash as not yet computed, so a hash that really comes out as 0 is
        // recomputed on every call.
        int memoizedHash = this.memoizedHashCode;
        if (memoizedHash != 0) {
            return memoizedHash;
        }
        // Starts from the descriptor hash plus 779, multiplies by 37, adds field number 1,
        // multiplies by 53 and adds the name hash. Fields 2 to 4 then go through
        // HashCombiner.combine with the same constants 37 and 53 and their field numbers.
        int partialHash = HashCombiner.combine(HashCombiner.combine(HashCombiner.combine((((getServiceName().hashCode() + ((((getDescriptor().hashCode() + 779) * 37) + 1) * 53)) * 37) + 2) * 53, this.discoveryStrategy_, 37, 3, 53), this.discoverableDeviceType_, 37, 4, 53), this.discoverableServiceUserType_, 37, 5, 53);
        // The data hash is added and the sum multiplied by 29 before the unknown fields' hash is
        // added. Only fields that equals also compares are used, so equal messages hash alike.
        int hashCode = getUnknownFields().hashCode() + ((getServiceData().hashCode() + partialHash) * 29);
        this.memoizedHashCode = hashCode;
        return hashCode;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AdvertisingProtoDescriptors.serviceAdvertisingParamsFieldAccessorTable.ensureFieldAccessorsInitialized(ServiceAdvertisingParams.class, Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        // Cached three-state check. With no required fields to test, the first call stores 1 and
        // returns true.
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unusedPrivateParameter) {
        // Used by the base class to create a blank instance through the private constructor.
        return new ServiceAdvertisingParams();
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static ServiceAdvertisingParams parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    @Override
    public Builder toBuilder() {
        // The default instance gets a fresh builder directly. Any other message is copied in
        // through mergeParams, which copies only its non-default values.
        return this == DEFAULT_INSTANCE ? new Builder((SyntheticAccess) null) : new Builder((SyntheticAccess) null).mergeParams(this);
    }

    public static ServiceAdvertisingParams parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static ServiceAdvertisingParams parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static ServiceAdvertisingParams parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Fields are written in ascending field-number order with defaults skipped, the same tests
        // getSerializedSize uses to count bytes.
        if (!GeneratedMessageV3.isStringEmpty(this.serviceName_)) {
            GeneratedMessageV3.writeString(codedOutputStream, 1, this.serviceName_);
        }
        if (this.discoveryStrategy_ != InternalDiscoveryStrategy.BLE.getNumber()) {
            codedOutputStream.writeEnum(2, this.discoveryStrategy_);
        }
        if (this.discoverableDeviceType_ != InternalDiscoverableDeviceType.SAME_ACCOUNT_DEVICE.getNumber()) {
            codedOutputStream.writeEnum(3, this.discoverableDeviceType_);
        }
        if (this.discoverableServiceUserType_ != InternalDiscoverableServiceUserType.PRIVATE.getNumber()) {
            codedOutputStream.writeEnum(4, this.discoverableServiceUserType_);
        }
        if (!this.serviceData_.isEmpty()) {
            codedOutputStream.writeBytes(5, this.serviceData_);
        }
        // Unknown fields are written last, so data this type does not know survives a parse and
        // reserialize.
        getUnknownFields().writeTo(codedOutputStream);
    }

    /**
     * Builds the all-default message; DEFAULT_INSTANCE is created this way.
     */
    private ServiceAdvertisingParams() {
        this.serviceData_ = ByteString.EMPTY;
        this.memoizedIsInitialized = -1;
        this.serviceName_ = "";
        this.discoveryStrategy_ = 0;
        this.discoverableDeviceType_ = 0;
        this.discoverableServiceUserType_ = 0;
        this.serviceData_ = ByteString.EMPTY;
    }

    public static ServiceAdvertisingParams parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static ServiceAdvertisingParams parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static ServiceAdvertisingParams parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static ServiceAdvertisingParams parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        // Parses one whole message from the array, looking up extensions in the given registry.
        // Trailing or malformed bytes throw InvalidProtocolBufferException.
        return PARSER.parseFrom(bytes, extensionRegistryLite);
    }

    public static ServiceAdvertisingParams parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    public static ServiceAdvertisingParams parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        // Returns a builder attached to a parent, so edits made through it notify that parent.
        return new Builder(builderParent, (SyntheticAccess) null);
    }

    public static ServiceAdvertisingParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public ServiceAdvertisingParams getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AdvertisingProtoDescriptors.serviceAdvertisingParamsDescriptor;
    }

    private static final long serialVersionUID = 0;

    /**
     * Shared empty message returned by getDefaultInstance. mergeParams and toBuilder compare
     * against it by identity, not by equals.
     */
    private static final ServiceAdvertisingParams DEFAULT_INSTANCE = new ServiceAdvertisingParams();
    /**
     * Backs every static parseFrom and parseDelimitedFrom overload, as well as getParserForType.
     */
    private static final Parser<ServiceAdvertisingParams> PARSER = new AbstractParser<ServiceAdvertisingParams>() {
        @Override
        public ServiceAdvertisingParams parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            // Each parse starts from a fresh builder, so no state is shared between calls.
            Builder newBuilder = ServiceAdvertisingParams.newBuilder();
            try {
                newBuilder.mergeFrom(codedInputStream, extensionRegistryLite);
                return newBuilder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // The message built from what was read before the failure is attached to the
                // exception, so callers can inspect partial data.
                throw e.setUnfinishedMessage(newBuilder.buildPartial());
            } catch (UninitializedMessageException e) {
                // UninitializedMessageException and plain IOException are converted to
                // InvalidProtocolBufferException, so callers see one exception type, and the
                // partial message is attached in every case.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(newBuilder.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(newBuilder.buildPartial());
            }
        }
    };
}
