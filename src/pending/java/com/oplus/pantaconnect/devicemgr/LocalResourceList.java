/*
 * Holds a repeated list of LocalResourceInfo messages as protobuf field 1 and converts it to and
 * from the protobuf wire format. A builder keeps entries either in a plain list, copied before its
 * first write, or in a RepeatedFieldBuilderV3 once one is requested, and buildPartial freezes
 * whichever of the two holds the data into an immutable message. Parsing runs from the static
 * PARSER through a fresh builder's mergeFrom, which collects field-1 entries and keeps any other
 * field as an unknown field. Built messages cache their serialized size and hash code after the
 * first computation, and one shared default instance stands for the empty list.
 */
package com.oplus.pantaconnect.devicemgr;

import app.core.DeviceInfoProto;
import app.core.LocalResourceInfoOrBuilder;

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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;
import com.oplus.pantaconnect.agents.HashUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalResourceList extends GeneratedMessageV3 implements MessageOrBuilder {
    private static final LocalResourceList DEFAULT_INSTANCE;
    private static final Parser<LocalResourceList> PARSER;
    public static final int RESOURCEINFOS_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0;
    /**
     * Tri-state cache for isInitialized: -1 means not yet checked, 1 means initialized, 0 means
     * not initialized.
     */
    private byte memoizedIsInitialized;
    /**
     * Immutable once the message is built; it is either the shared empty list, an unmodifiable
     * list taken from the builder, or the list a RepeatedFieldBuilderV3 produced.
     */
    private List<LocalResourceInfo> resourceInfos_;

    /**
     * Mutable builder for LocalResourceList; at any time either resourceInfos or
     * resourceInfosBuilder holds the entries, and the other is null or unused.
     */
    public static final class LocalResourceListBuilder extends GeneratedMessageV3.Builder implements MessageOrBuilder {
        // Bit 0 is set while resourceInfos is a private mutable copy.
        public int bitField;
        /**
         * Null until getResourceInfosFieldBuilder is called; after that it owns the entries and
         * resourceInfos is set to null.
         */
        public RepeatedFieldBuilderV3 resourceInfosBuilder;
        /**
         * May be shared with a built message or another message until ensureResourceInfosIsMutable
         * copies it, so it must not be modified directly while bit 0 of bitField is clear.
         */
        public List<LocalResourceInfo> resourceInfos;

        @Override
        public LocalResourceListBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (LocalResourceListBuilder) super.addRepeatedField(field, value);
        }

        @Override
        public LocalResourceList build() {
            // buildPartial skips the initialization check; build adds it and throws rather than
            // return an uninitialized message.
            LocalResourceList result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        @Override
        public LocalResourceList buildPartial() {
            // The message is created first and its list is filled in afterwards, because the
            // constructor only copies the base builder state.
            LocalResourceList result = new LocalResourceList(this);
            buildResourceInfos(result);
            if (this.bitField != 0) {
                copyHasBits(result);
            }
            onBuilt();
            return result;
        }

        public final void copyHasBits(LocalResourceList result) {
        }

        public final void buildResourceInfos(LocalResourceList result) {
            // When a field builder exists it is the only source of the entries; resourceInfos is
            // null in that case.
            if (this.resourceInfosBuilder != null) {
                result.resourceInfos_ = this.resourceInfosBuilder.build();
                return;
            }
            // If the builder owns a private copy, the copy is wrapped as unmodifiable and bit 0 is
            // cleared, so the message and the builder share it and the builder's next write copies
            // it again instead of altering the built message.
            if ((this.bitField & 1) != 0) {
                this.resourceInfos = Collections.unmodifiableList(this.resourceInfos);
                this.bitField &= -2;
            }
            result.resourceInfos_ = this.resourceInfos;
        }

        @Override
        public LocalResourceListBuilder clear() {
            super.clear();
            this.bitField = 0;
            // With no field builder the plain list is reset to the shared empty list; otherwise
            // the field builder is emptied in place and stays the owner.
            if (this.resourceInfosBuilder == null) {
                this.resourceInfos = Collections.emptyList();
            } else {
                this.resourceInfos = null;
                this.resourceInfosBuilder.clear();
            }
            // Clears bit 0 (-2 has every bit set except bit 0), so the next write copies the
            // shared empty list before adding to it.
            this.bitField &= -2;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceInfoProto.descriptor;
        }

        @Override
        public LocalResourceListBuilder clearField(Descriptors.FieldDescriptor field) {
            return (LocalResourceListBuilder) super.clearField(field);
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceInfoProto.fieldAccessorTable.ensureFieldAccessorsInitialized(LocalResourceList.class, LocalResourceListBuilder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public LocalResourceListBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (LocalResourceListBuilder) super.clearOneof(oneof);
        }

        @Override
        public LocalResourceListBuilder clone() {
            return (LocalResourceListBuilder) super.clone();
        }

        /**
         * Copy-on-write guard that every in-place change to resourceInfos must call first; the
         * copy happens only once, until bit 0 is cleared again by buildResourceInfos, clear or a
         * merge that shares another list.
         */
        public final void ensureResourceInfosIsMutable() {
            if ((this.bitField & 1) == 0) {
                this.resourceInfos = new ArrayList<>(this.resourceInfos);
                this.bitField |= 1;
            }
        }

        @Override
        public LocalResourceList getDefaultInstanceForType() {
            return LocalResourceList.getDefaultInstance();
        }

        /**
         * Starts with the shared empty list and bit 0 clear, so no list is allocated until the
         * first add.
         */
        public LocalResourceListBuilder() {
            this.resourceInfos = Collections.emptyList();
        }

        /**
         * Used when this builder is nested in a parent builder, so that changes here are reported
         * to the parent through onChanged.
         */
        public LocalResourceListBuilder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.resourceInfos = Collections.emptyList();
        }

        @Override
        public LocalResourceListBuilder mergeFrom(Message other) {
            // A LocalResourceList is merged field by field; any other message type falls back to
            // the generic reflective merge.
            if (other instanceof LocalResourceList) {
                return mergeResourceList((LocalResourceList) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Appends the other message's entries after this builder's entries and merges its unknown
         * fields; the default instance is skipped because it has nothing to add.
         */
        public LocalResourceListBuilder mergeResourceList(LocalResourceList other) {
            if (other == LocalResourceList.getDefaultInstance()) {
                return this;
            }
            if (this.resourceInfosBuilder == null) {
                if (!other.resourceInfos_.isEmpty()) {
                    // If this list is empty the other message's immutable list is shared rather
                    // than copied, with bit 0 cleared so a later add copies it first; for example,
                    // this [a] merged with other [b, c] instead copies [a] and appends to give [a,
                    // b, c].
                    if (this.resourceInfos.isEmpty()) {
                        this.resourceInfos = other.resourceInfos_;
                        this.bitField &= -2;
                    } else {
                        ensureResourceInfosIsMutable();
                        this.resourceInfos.addAll(other.resourceInfos_);
                    }
                    onChanged();
                }
            } else if (!other.resourceInfos_.isEmpty()) {
                // An empty field builder is thrown away and the other list is shared in its place;
                // a new field builder is created only when alwaysUseFieldBuilders is set,
                // otherwise the plain list takes over.
                if (this.resourceInfosBuilder.isEmpty()) {
                    this.resourceInfosBuilder.dispose();
                    this.resourceInfosBuilder = null;
                    this.resourceInfos = other.resourceInfos_;
                    this.bitField &= -2;
                    this.resourceInfosBuilder = GeneratedMessageV3.alwaysUseFieldBuilders ? getResourceInfosFieldBuilder() : null;
                } else {
                    this.resourceInfosBuilder.addAllMessages(other.resourceInfos_);
                }
            }
            mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final LocalResourceListBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (LocalResourceListBuilder) super.mergeUnknownFields(unknownFields);
        }

        @Override
        public LocalResourceListBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            // The registry is passed on to each nested readMessage, so a null one is refused
            // before any input is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input, which ends the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field number 1 with the length-delimited wire type ((1 << 3) |
                        // 2), the encoding of one LocalResourceInfo entry.
                        case 10:
                            LocalResourceInfo m = input.readMessage(LocalResourceInfo.parser(), extensionRegistry);
                            if (this.resourceInfosBuilder != null) {
                                this.resourceInfosBuilder.addMessage(m);
                                break;
                            } else {
                                ensureResourceInfosIsMutable();
                                this.resourceInfos.add(m);
                                break;
                            }
                        default:
                            // Other tags are kept as unknown fields; parseUnknownField returns
                            // false on an end-group tag, which also stops reading.
                            if (parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }
                            done = true;
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Protobuf parse errors that wrap an IOException are rethrown as that IOException.
                throw e.unwrapIOException();
            } finally {
                // Runs on both success and failure, so entries added before an error are still
                // reported as a change.
                onChanged();
            }
            return this;
        }

        @Override
        public LocalResourceListBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (LocalResourceListBuilder) super.setRepeatedField(field, index, value);
        }

        @Override
        public final LocalResourceListBuilder setUnknownFields(UnknownFieldSet unknownFields) {
            return (LocalResourceListBuilder) super.setUnknownFields(unknownFields);
        }

        @Override
        public LocalResourceListBuilder setField(Descriptors.FieldDescriptor field, Object value) {
            return (LocalResourceListBuilder) super.setField(field, value);
        }

        public final RepeatedFieldBuilderV3 getResourceInfosFieldBuilder() {
            if (this.resourceInfosBuilder == null) {
                // Hands the current list to the field builder together with whether it is a
                // private copy (bit 0), so the field builder knows if it must copy before changing
                // it.
                this.resourceInfosBuilder = new RepeatedFieldBuilderV3(this.resourceInfos, (this.bitField & 1) != 0, getParentForChildren(), isClean());
                // From here on the field builder owns the entries; code that still read
                // resourceInfos would find null.
                this.resourceInfos = null;
            }
            return this.resourceInfosBuilder;
        }
    }

    static {
        DEFAULT_INSTANCE = new LocalResourceList();
        // Every parse entry point below goes through this parser, which fills a fresh builder and
        // returns it unchecked via buildPartial.
        PARSER = new AbstractParser<LocalResourceList>() {
            @Override
            public LocalResourceList parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                LocalResourceListBuilder builder = LocalResourceList.newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                    return builder.buildPartial();
                } catch (InvalidProtocolBufferException e) {
                    // Each failure path attaches whatever was read so far as the unfinished
                    // message, so a caller can inspect the partial result.
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (UninitializedMessageException e2) {
                    throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
                } catch (IOException e3) {
                    throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
                }
            }
        };
    }

    /**
     * Used by buildPartial; resourceInfos_ is left unset here and assigned by the builder's
     * buildResourceInfos right after.
     */
    private LocalResourceList(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
    }

    /**
     * Used for the default instance and newInstance, giving an empty list and no unknown fields.
     */
    private LocalResourceList() {
        this.memoizedIsInitialized = (byte) -1;
        this.resourceInfos_ = Collections.emptyList();
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new LocalResourceList();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceInfoProto.descriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceInfoProto.fieldAccessorTable.ensureFieldAccessorsInitialized(LocalResourceList.class, LocalResourceListBuilder.class);
    }

    public List<LocalResourceInfo> getResourceInfosList() {
        return this.resourceInfos_;
    }

    /**
     * Returns the same list as getResourceInfosList, typed for callers that only need read access.
     */
    public List<? extends LocalResourceInfoOrBuilder> getResourceInfosOrBuilderList() {
        return this.resourceInfos_;
    }

    public int getResourceInfosCount() {
        return this.resourceInfos_.size();
    }

    public LocalResourceInfo getResourceInfos(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getResourceInfosCount() - 1.
        return this.resourceInfos_.get(index);
    }

    public LocalResourceInfoOrBuilder getResourceInfosOrBuilder(int index) {
        return this.resourceInfos_.get(index);
    }

    @Override
    public final boolean isInitialized() {
        // The message has no required fields, so the first call caches 1 and every call returns
        // true.
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Entries are written in list order, each as field 1, and unknown fields follow, so a
        // parse gives back the same order.
        for (int i = 0; i < this.resourceInfos_.size(); i++) {
            output.writeMessage(1, this.resourceInfos_.get(i));
        }
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call; the message is immutable, so the cached value
        // stays valid.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        for (int i = 0; i < this.resourceInfos_.size(); i++) {
            // Each entry adds its tag, its length prefix and its body; for example an entry whose
            // body is 5 bytes adds 1 + 1 + 5 = 7 bytes.
            size += CodedOutputStream.computeMessageSize(1, this.resourceInfos_.get(i));
        }
        size += getUnknownFields().getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LocalResourceList)) {
            // Objects of another type are compared by the inherited equals rather than answered
            // false here.
            return super.equals(obj);
        }
        LocalResourceList other = (LocalResourceList) obj;
        // Entries must match in the same order, and unknown fields are part of equality as well.
        return (getResourceInfosList().equals(other.getResourceInfosList())) && getUnknownFields().equals(other.getUnknownFields());
    }

    @Override
    public int hashCode() {
        // Zero marks a hash not yet computed; the message is immutable, so the cached hash stays
        // valid.
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        hash = getDescriptor().hashCode() + 779;
        // The entries list contributes only when it is not empty, so an empty list and an absent
        // field hash the same.
        if (getResourceInfosCount() > 0) {
            hash = HashUtil.combine(hash, 37, 1, 53) + getResourceInfosList().hashCode();
        }
        hash = (hash * 29) + getUnknownFields().hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    public static LocalResourceList parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static LocalResourceList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static LocalResourceList parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static LocalResourceList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static LocalResourceList parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static LocalResourceList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static LocalResourceList parseFrom(InputStream input) throws IOException {
        // InputStream and CodedInputStream variants report read failures as IOException rather
        // than wrapping them.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static LocalResourceList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static LocalResourceList parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix first and parses only that many bytes, so several messages
        // can be read in turn from one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static LocalResourceList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static LocalResourceList parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static LocalResourceList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public LocalResourceListBuilder newBuilderForType() {
        return newBuilder();
    }

    public static LocalResourceListBuilder newBuilder() {
        // The default instance always takes the fast path in toBuilder, so this gives an empty
        // builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static LocalResourceListBuilder newBuilder(LocalResourceList prototype) {
        // Merges the prototype into an empty builder, which shares the prototype's list rather
        // than copying it.
        return DEFAULT_INSTANCE.toBuilder().mergeResourceList(prototype);
    }

    @Override
    public LocalResourceListBuilder toBuilder() {
        // The default instance gets a fresh builder directly; any other message is merged in,
        // sharing its immutable list until the builder's first write.
        return this == DEFAULT_INSTANCE ? new LocalResourceListBuilder() : new LocalResourceListBuilder().mergeResourceList(this);
    }

    @Override
    public LocalResourceListBuilder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // Gives a nested builder that reports its changes to the given parent.
        return new LocalResourceListBuilder(parent);
    }

    public static LocalResourceList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<LocalResourceList> parser() {
        return PARSER;
    }

    @Override
    public Parser<LocalResourceList> getParserForType() {
        return PARSER;
    }

    @Override
    public LocalResourceList getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
