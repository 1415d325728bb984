/*
 * Holds one device record as an immutable protobuf message: a device type string plus optional
 * MetaData, Spec and Status sub-messages, each with its own presence bit. Bytes come in through
 * PARSER, which has Builder.mergeFrom read wire tags into the builder's fields and then calls
 * buildPartial to copy them into a new message. On copy, the builder's presence bits are
 * translated into the message's bits. writeTo and getSerializedSize turn the message back into
 * bytes, writing only fields that are set. Schema lookup and reflective field access both go
 * through the descriptor and accessor table held by DeviceInfoProto.
 */
package com.oplus.pantaconnect.devicemgr;

import app.core.DeviceInfoProto;
import app.core.MetaDataOrBuilder;
import app.core.SpecOrBuilder;
import app.core.StatusOrBuilder;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;
import com.oplus.pantaconnect.agents.carambola;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LocalDeviceInfo extends GeneratedMessageV3 implements MessageOrBuilder {

    /**
     * Field numbers as used on the wire, where every field here is length-delimited, so the tag is
     * number << 3 | 2; for example, STATUS_FIELD_NUMBER 4 becomes tag 34, the value
     * Builder.mergeFrom matches.
     */
    public static final int DEVICETYPE_FIELD_NUMBER = 1;
    public static final int METADATA_FIELD_NUMBER = 2;
    public static final int SPEC_FIELD_NUMBER = 3;
    public static final int STATUS_FIELD_NUMBER = 4;
    private static final long serialVersionUID = 0L;
    /**
     * One shared empty message, built with the no-argument constructor; newBuilder,
     * getDefaultInstance and getDefaultInstanceForType all hand it out, and toBuilder compares
     * against it by identity.
     */
    private static final LocalDeviceInfo DEFAULT_INSTANCE = new LocalDeviceInfo();
    /**
     * Parses by filling a fresh Builder and building it partially. On any failure, the exception
     * it throws carries whatever fields were read before the error, via setUnfinishedMessage.
     */
    private static final Parser<LocalDeviceInfo> PARSER = new AbstractParser() {
        @Override
        public LocalDeviceInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = LocalDeviceInfo.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e2) {
                // An uninitialized-message error is turned into the protocol-buffer exception type
                // so callers see only one kind of parse error.
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    /**
     * Presence bits for the sub-messages: 1 means metaData_ is set, 2 means spec_ and 4 means
     * status_. The device type has no bit; it counts as present when non-empty.
     */
    private int bitField0_;
    /**
     * Holds either a String or a UTF-8 ByteString, whichever was last asked for. It is volatile so
     * a cached swap made by one getter is seen by other threads.
     */
    private volatile Object deviceType_;
    /**
     * Cache for isInitialized: -1 means not yet computed and 1 means initialized.
     */
    private byte memoizedIsInitialized;
    private MetaData metaData_;
    private Spec spec_;
    private Status status_;

    /**
     * Used only by Builder.buildPartial; the defaults set here are then overwritten by
     * buildPartial0 for each field the builder marked as set.
     */
    private LocalDeviceInfo(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.deviceType_ = "";
        this.memoizedIsInitialized = (byte) -1;
    }

    private LocalDeviceInfo() {
        this.deviceType_ = "";
        this.memoizedIsInitialized = (byte) -1;
        this.deviceType_ = "";
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new LocalDeviceInfo();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceInfoProto.localDeviceInfoDescriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceInfoProto.localDeviceInfoFieldAccessorTable.ensureFieldAccessorsInitialized(LocalDeviceInfo.class, Builder.class);
    }

    /**
     * Returns the String form, and on first call after parsing decodes the stored ByteString as
     * UTF-8 and caches the String so later calls skip decoding.
     */
    public String getDeviceType() {
        Object ref = this.deviceType_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.deviceType_ = s;
        return s;
    }

    /**
     * Inverse of getDeviceType: encodes a stored String to UTF-8 once, caches the bytes and
     * returns them.
     */
    public ByteString getDeviceTypeBytes() {
        Object ref = this.deviceType_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.deviceType_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    public boolean hasMetaData() {
        return (this.bitField0_ & 1) != 0;
    }

    /**
     * Never returns null: an absent sub-message reads as MetaData's default instance, so use
     * hasMetaData to tell unset from empty.
     */
    public MetaData getMetaData() {
        MetaData metaData = this.metaData_;
        return metaData == null ? MetaData.getDefaultInstance() : metaData;
    }

    public MetaDataOrBuilder getMetaDataOrBuilder() {
        MetaData metaData = this.metaData_;
        return metaData == null ? MetaData.getDefaultInstance() : metaData;
    }

    public boolean hasSpec() {
        return (this.bitField0_ & 2) != 0;
    }

    public Spec getSpec() {
        Spec spec = this.spec_;
        return spec == null ? Spec.getDefaultInstance() : spec;
    }

    public SpecOrBuilder getSpecOrBuilder() {
        Spec spec = this.spec_;
        return spec == null ? Spec.getDefaultInstance() : spec;
    }

    public boolean hasStatus() {
        return (this.bitField0_ & 4) != 0;
    }

    public Status getStatus() {
        Status status = this.status_;
        return status == null ? Status.getDefaultInstance() : status;
    }

    public StatusOrBuilder getStatusOrBuilder() {
        Status status = this.status_;
        return status == null ? Status.getDefaultInstance() : status;
    }

    /**
     * There are no required fields to check, so the first call stores 1 and every call returns
     * true.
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
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // An empty device type is left off the wire, so parsing the output yields the same empty
        // string.
        if (!GeneratedMessageV3.isStringEmpty(this.deviceType_)) {
            GeneratedMessageV3.writeString(output, 1, this.deviceType_);
        }
        // Sub-messages are written only when their presence bit is set, even if they hold no data,
        // so an explicitly set empty MetaData still appears as field 2 with length 0.
        if ((this.bitField0_ & 1) != 0) {
            output.writeMessage(2, getMetaData());
        }
        if ((this.bitField0_ & 2) != 0) {
            output.writeMessage(3, getSpec());
        }
        if ((this.bitField0_ & 4) != 0) {
            output.writeMessage(4, getStatus());
        }
        // Fields read from input but not known to this schema are written back after the known
        // ones, so they survive a parse and re-serialize.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed. Since the message cannot change after it is
        // built, the cached size stays valid.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if (!GeneratedMessageV3.isStringEmpty(this.deviceType_)) {
            // For example, a device type of "tv" costs 4 bytes: 1 tag byte, 1 length byte and 2
            // bytes of text.
            size2 = 0 + GeneratedMessageV3.computeStringSize(1, this.deviceType_);
        }
        if ((this.bitField0_ & 1) != 0) {
            size2 += CodedOutputStream.computeMessageSize(2, getMetaData());
        }
        if ((this.bitField0_ & 2) != 0) {
            size2 += CodedOutputStream.computeMessageSize(3, getSpec());
        }
        if ((this.bitField0_ & 4) != 0) {
            size2 += CodedOutputStream.computeMessageSize(4, getStatus());
        }
        // Unknown fields count toward the total so the size matches what writeTo emits.
        int size3 = size2 + getUnknownFields().getSerializedSize();
        this.memoizedSize = size3;
        return size3;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LocalDeviceInfo)) {
            // A message of another class is compared by the superclass's generic field-by-field
            // logic rather than returning false straight away.
            return super.equals(obj);
        }
        LocalDeviceInfo other = (LocalDeviceInfo) obj;
        // Equality checks presence before value, so an unset sub-message and a set-but-empty one
        // compare unequal even though both read as the default instance.
        if (!getDeviceType().equals(other.getDeviceType()) || hasMetaData() != other.hasMetaData()) {
            return false;
        }
        if ((hasMetaData() && !getMetaData().equals(other.getMetaData())) || hasSpec() != other.hasSpec()) {
            return false;
        }
        if ((!hasSpec() || getSpec().equals(other.getSpec())) && hasStatus() == other.hasStatus()) {
            return (!hasStatus() || getStatus().equals(other.getStatus())) && getUnknownFields().equals(other.getUnknownFields());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode 0 means not yet computed; a hash that works out to exactly 0 is
        // recomputed on every call.
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        int hash2 = ((((getDescriptor().hashCode() + 779) * 37) + 1) * 53) + getDeviceType().hashCode();
        if (hasMetaData()) {
            // Each present sub-message is mixed in through carambola.carambola, passing the
            // running hash, the field number and the two multipliers, and then its own hash is
            // added.
            hash2 = carambola.carambola(hash2, 37, 2, 53) + getMetaData().hashCode();
        }
        if (hasSpec()) {
            hash2 = carambola.carambola(hash2, 37, 3, 53) + getSpec().hashCode();
        }
        if (hasStatus()) {
            hash2 = carambola.carambola(hash2, 37, 4, 53) + getStatus().hashCode();
        }
        // Unknown fields are part of the hash, matching equals, which also compares them.
        int hash3 = (hash2 * 29) + getUnknownFields().hashCode();
        this.memoizedHashCode = hash3;
        return hash3;
    }

    /**
     * Every parseFrom overload hands the input to PARSER. A malformed message raises
     * InvalidProtocolBufferException carrying the fields read so far.
     */
    public static LocalDeviceInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static LocalDeviceInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static LocalDeviceInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static LocalDeviceInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static LocalDeviceInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static LocalDeviceInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads read until the stream ends, so the stream must contain exactly one message.
     */
    public static LocalDeviceInfo parseFrom(InputStream input) throws IOException {
        return (LocalDeviceInfo) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static LocalDeviceInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LocalDeviceInfo) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages can be
     * read one after another from the same stream.
     */
    public static LocalDeviceInfo parseDelimitedFrom(InputStream input) throws IOException {
        return (LocalDeviceInfo) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static LocalDeviceInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LocalDeviceInfo) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static LocalDeviceInfo parseFrom(CodedInputStream input) throws IOException {
        return (LocalDeviceInfo) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static LocalDeviceInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LocalDeviceInfo) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(LocalDeviceInfo prototype) {
        // Starts from an empty builder and merges the prototype into it. Empty device type and
        // absent sub-messages in the prototype leave the builder's defaults untouched.
        return DEFAULT_INSTANCE.toBuilder().mergeInfo(prototype);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to merge, so a plain empty builder is returned and the
        // merge pass is skipped.
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeInfo(this);
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // A builder created with a parent notifies that parent when it changes, so a message
        // builder that contains this one knows to rebuild.
        Builder builder = new Builder(parent);
        return builder;
    }

    public static LocalDeviceInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<LocalDeviceInfo> parser() {
        return PARSER;
    }

    @Override
    public Parser<LocalDeviceInfo> getParserForType() {
        return PARSER;
    }

    @Override
    public LocalDeviceInfo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageOrBuilder {
        /**
         * Builder presence bits: 1 device type, 2 metaData, 4 spec, 8 status. Unlike the message,
         * the device type has its own bit here.
         */
        public int bitField0;
        public Object deviceType;
        public MetaData metaData;
        /**
         * Each sub-message is kept either as a plain value in the matching field or, once a nested
         * builder has been requested, inside this field builder, in which case the plain field is
         * null.
         */
        public SingleFieldBuilderV3<MetaData, MetaData.Builder, MetaDataOrBuilder> metaDataBuilder;
        public Spec spec;
        public SingleFieldBuilderV3<Spec, Spec.Builder, SpecOrBuilder> specBuilder;
        public Status status;
        public SingleFieldBuilderV3<Status, Status.Builder, StatusOrBuilder> statusBuilder;

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceInfoProto.localDeviceInfoFieldAccessorTable.ensureFieldAccessorsInitialized(LocalDeviceInfo.class, Builder.class);
        }

        public Builder() {
            this.deviceType = "";
            maybeForceBuilderInitialization();
        }

        public Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.deviceType = "";
            maybeForceBuilderInitialization();
        }

        /**
         * When the library-wide alwaysUseFieldBuilders flag is on, all three field builders are
         * created at construction instead of on first use.
         */
        public final void maybeForceBuilderInitialization() {
            if (LocalDeviceInfo.alwaysUseFieldBuilders) {
                getMetaDataFieldBuilder();
                getSpecFieldBuilder();
                getStatusFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            this.bitField0 = 0;
            this.deviceType = "";
            this.metaData = null;
            // Field builders are disposed before being dropped so they stop reporting changes to
            // this builder.
            SingleFieldBuilderV3<MetaData, MetaData.Builder, MetaDataOrBuilder> singleFieldBuilderV3 = this.metaDataBuilder;
            if (singleFieldBuilderV3 != null) {
                singleFieldBuilderV3.dispose();
                this.metaDataBuilder = null;
            }
            this.spec = null;
            SingleFieldBuilderV3<Spec, Spec.Builder, SpecOrBuilder> singleFieldBuilderV32 = this.specBuilder;
            if (singleFieldBuilderV32 != null) {
                singleFieldBuilderV32.dispose();
                this.specBuilder = null;
            }
            this.status = null;
            SingleFieldBuilderV3<Status, Status.Builder, StatusOrBuilder> singleFieldBuilderV33 = this.statusBuilder;
            if (singleFieldBuilderV33 != null) {
                singleFieldBuilderV33.dispose();
                this.statusBuilder = null;
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceInfoProto.localDeviceInfoDescriptor;
        }

        @Override
        public LocalDeviceInfo getDefaultInstanceForType() {
            return LocalDeviceInfo.getDefaultInstance();
        }

        @Override
        public LocalDeviceInfo build() {
            LocalDeviceInfo result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException((Message) result);
        }

        @Override
        public LocalDeviceInfo buildPartial() {
            LocalDeviceInfo result = new LocalDeviceInfo(this);
            // With no bits set, the copy step is skipped and the result keeps its constructor
            // defaults: an empty device type and no sub-messages.
            if (this.bitField0 != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        // Builder bits 2/4/8 map to the message's presence bits 1/2/4.
        public final void buildPartial0(LocalDeviceInfo result) {
            int from_bitField0_ = this.bitField0;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) != 0) {
                // The raw String-or-ByteString object is shared as is, so no UTF-8 conversion
                // happens at build time.
                result.deviceType_ = this.deviceType;
            }
            if ((from_bitField0_ & 2) != 0) {
                SingleFieldBuilderV3<MetaData, MetaData.Builder, MetaDataOrBuilder> singleFieldBuilderV3 = this.metaDataBuilder;
                // If a nested builder exists it is built now, so edits made through
                // getMetaDataBuilder land in the result.
                result.metaData_ = singleFieldBuilderV3 == null ? this.metaData : singleFieldBuilderV3.build();
                to_bitField0_ = 0 | 1;
            }
            if ((from_bitField0_ & 4) != 0) {
                SingleFieldBuilderV3<Spec, Spec.Builder, SpecOrBuilder> singleFieldBuilderV32 = this.specBuilder;
                result.spec_ = singleFieldBuilderV32 == null ? this.spec : singleFieldBuilderV32.build();
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 8) != 0) {
                SingleFieldBuilderV3<Status, Status.Builder, StatusOrBuilder> singleFieldBuilderV33 = this.statusBuilder;
                result.status_ = singleFieldBuilderV33 == null ? this.status : singleFieldBuilderV33.build();
                to_bitField0_ |= 4;
            }
            // ORed rather than assigned, so bits already present in result are kept.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Same-type messages take the direct merge path; any other Message is merged
            // reflectively by the superclass using field descriptors.
            if (other instanceof LocalDeviceInfo) {
                return mergeInfo((LocalDeviceInfo) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeInfo(LocalDeviceInfo other) {
            // Merging the shared default instance cannot change anything, so it returns before any
            // onChanged call.
            if (other == LocalDeviceInfo.getDefaultInstance()) {
                return this;
            }
            if (!other.getDeviceType().isEmpty()) {
                // The device type is overwritten only when the other value is non-empty, so
                // merging a message with an empty type keeps this builder's current type.
                this.deviceType = other.deviceType_;
                this.bitField0 |= 1;
                onChanged();
            }
            if (other.hasMetaData()) {
                // Sub-messages are merged field by field rather than replaced. For example, if
                // this builder's MetaData has field A set and the other's has field B, the merged
                // MetaData has both.
                mergeMetaData(other.getMetaData());
            }
            if (other.hasSpec()) {
                mergeSpec(other.getSpec());
            }
            if (other.hasStatus()) {
                mergeStatus(other.getStatus());
            }
            // Unknown fields from the other message are added to this builder's own rather than
            // replacing them.
            mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            // Calling getClass forces a NullPointerException at once if no registry was passed.
            extensionRegistry.getClass();
            boolean done = false;
            try {
                while (!done) {
                    // A tag of 0 means the input has ended. For example, tag 10 is field 1 with
                    // the length-delimited wire type.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        // Input that is not valid UTF-8 makes this call throw instead of storing
                        // garbled text.
                        this.deviceType = input.readStringRequireUtf8();
                        this.bitField0 |= 1;
                    } else if (tag == 18) {
                        // Reading into the nested builder merges, so if field 2 appears twice in
                        // the input the second occurrence is merged into the first rather than
                        // replacing it.
                        input.readMessage(getMetaDataFieldBuilder().getBuilder(), extensionRegistry);
                        this.bitField0 |= 2;
                    } else if (tag == 26) {
                        input.readMessage(getSpecFieldBuilder().getBuilder(), extensionRegistry);
                        this.bitField0 |= 4;
                    } else if (tag == 34) {
                        input.readMessage(getStatusFieldBuilder().getBuilder(), extensionRegistry);
                        this.bitField0 |= 8;
                    } else if (!parseUnknownField(input, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // If the protobuf exception wraps a plain IOException, that inner exception is
                // rethrown instead.
                throw e.unwrapIOException();
            } finally {
                // Runs even when parsing fails, so a parent builder is told about fields that were
                // read before the error.
                onChanged();
            }
            return this;
        }

        /**
         * Reads from the nested builder when one exists, otherwise from the plain field, and
         * returns the default instance when neither holds a value.
         */
        public MetaData getMetaData() {
            SingleFieldBuilderV3<MetaData, MetaData.Builder, MetaDataOrBuilder> singleFieldBuilderV3 = this.metaDataBuilder;
            if (singleFieldBuilderV3 == null) {
                MetaData metaData = this.metaData;
                return metaData == null ? MetaData.getDefaultInstance() : metaData;
            }
            return singleFieldBuilderV3.getMessage();
        }

        public Builder mergeMetaData(MetaData value) {
            SingleFieldBuilderV3<MetaData, MetaData.Builder, MetaDataOrBuilder> singleFieldBuilderV3 = this.metaDataBuilder;
            if (singleFieldBuilderV3 == null) {
                // If a non-default MetaData is already present, the incoming one is merged into it
                // through a nested builder. Otherwise the incoming value simply takes the slot.
                if ((this.bitField0 & 2) != 0) {
                    MetaData metaData = this.metaData;
                    if (metaData != null && metaData != MetaData.getDefaultInstance()) {
                        getMetaDataBuilder().mergeFrom(value);
                    } else {
                        this.metaData = value;
                    }
                } else {
                    this.metaData = value;
                }
            } else {
                singleFieldBuilderV3.mergeFrom(value);
            }
            // When the plain field ends up holding a message, bit 2 is raised and listeners are
            // notified.
            if (this.metaData != null) {
                this.bitField0 |= 2;
                onChanged();
            }
            return this;
        }

        /**
         * Marks MetaData present before returning the nested builder, so merely calling this makes
         * field 2 appear in the built message, even if empty.
         */
        public MetaData.Builder getMetaDataBuilder() {
            this.bitField0 |= 2;
            onChanged();
            return getMetaDataFieldBuilder().getBuilder();
        }

        /**
         * Created on first use and seeded with the current value. The plain field is then cleared
         * so the nested builder is the only copy to read or build from.
         */
        public final SingleFieldBuilderV3<MetaData, MetaData.Builder, MetaDataOrBuilder> getMetaDataFieldBuilder() {
            if (this.metaDataBuilder == null) {
                this.metaDataBuilder = new SingleFieldBuilderV3<>(getMetaData(), getParentForChildren(), isClean());
                this.metaData = null;
            }
            return this.metaDataBuilder;
        }

        /**
         * Same lookup as getMetaData: the nested builder first, then the plain field, then Spec's
         * default instance.
         */
        public Spec getSpec() {
            SingleFieldBuilderV3<Spec, Spec.Builder, SpecOrBuilder> singleFieldBuilderV3 = this.specBuilder;
            if (singleFieldBuilderV3 == null) {
                Spec spec = this.spec;
                return spec == null ? Spec.getDefaultInstance() : spec;
            }
            return singleFieldBuilderV3.getMessage();
        }

        public Builder mergeSpec(Spec value) {
            SingleFieldBuilderV3<Spec, Spec.Builder, SpecOrBuilder> singleFieldBuilderV3 = this.specBuilder;
            if (singleFieldBuilderV3 == null) {
                // Merges into an existing non-default Spec through a nested builder, or stores the
                // incoming value when none is held yet.
                if ((this.bitField0 & 4) != 0) {
                    Spec spec = this.spec;
                    if (spec != null && spec != Spec.getDefaultInstance()) {
                        getSpecBuilder().mergeFrom(value);
                    } else {
                        this.spec = value;
                    }
                } else {
                    this.spec = value;
                }
            } else {
                singleFieldBuilderV3.mergeFrom(value);
            }
            // When the plain field ends up holding a Spec, bit 4 is raised and listeners are
            // notified.
            if (this.spec != null) {
                this.bitField0 |= 4;
                onChanged();
            }
            return this;
        }

        /**
         * Sets bit 4 first, so requesting the nested builder is enough to make Spec present in the
         * next build.
         */
        public Spec.Builder getSpecBuilder() {
            this.bitField0 |= 4;
            onChanged();
            return getSpecFieldBuilder().getBuilder();
        }

        /**
         * Lazily wraps the current Spec in a field builder and clears the plain field, which
         * matches how getSpec and buildPartial0 choose where to read.
         */
        public final SingleFieldBuilderV3<Spec, Spec.Builder, SpecOrBuilder> getSpecFieldBuilder() {
            if (this.specBuilder == null) {
                this.specBuilder = new SingleFieldBuilderV3<>(getSpec(), getParentForChildren(), isClean());
                this.spec = null;
            }
            return this.specBuilder;
        }

        /**
         * Same lookup as the other getters: the nested builder if created, else the plain field,
         * else Status's default instance.
         */
        public Status getStatus() {
            SingleFieldBuilderV3<Status, Status.Builder, StatusOrBuilder> singleFieldBuilderV3 = this.statusBuilder;
            if (singleFieldBuilderV3 == null) {
                Status status = this.status;
                return status == null ? Status.getDefaultInstance() : status;
            }
            return singleFieldBuilderV3.getMessage();
        }

        public Builder mergeStatus(Status value) {
            SingleFieldBuilderV3<Status, Status.Builder, StatusOrBuilder> singleFieldBuilderV3 = this.statusBuilder;
            if (singleFieldBuilderV3 == null) {
                // Merges into an existing non-default Status through a nested builder, or stores
                // the incoming value when none is held yet.
                if ((this.bitField0 & 8) != 0) {
                    Status status = this.status;
                    if (status != null && status != Status.getDefaultInstance()) {
                        getStatusBuilder().mergeFrom(value);
                    } else {
                        this.status = value;
                    }
                } else {
                    this.status = value;
                }
            } else {
                singleFieldBuilderV3.mergeFrom(value);
            }
            // When the plain field ends up holding a Status, bit 8 is raised and listeners are
            // notified.
            if (this.status != null) {
                this.bitField0 |= 8;
                onChanged();
            }
            return this;
        }

        /**
         * Sets bit 8 first, so requesting the nested builder makes Status present in the next
         * build even if nothing is set on it.
         */
        public Status.Builder getStatusBuilder() {
            this.bitField0 |= 8;
            onChanged();
            return getStatusFieldBuilder().getBuilder();
        }

        /**
         * Lazily wraps the current Status in a field builder and clears the plain field, so later
         * reads and builds go through the nested builder.
         */
        public final SingleFieldBuilderV3<Status, Status.Builder, StatusOrBuilder> getStatusFieldBuilder() {
            if (this.statusBuilder == null) {
                this.statusBuilder = new SingleFieldBuilderV3<>(getStatus(), getParentForChildren(), isClean());
                this.status = null;
            }
            return this.statusBuilder;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }
    }
}
