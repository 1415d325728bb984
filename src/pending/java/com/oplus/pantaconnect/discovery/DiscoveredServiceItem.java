/*
 * Holds one discovered-service record as a protocol-buffers message with nine scalar fields, and
 * converts it to and from the protobuf wire format. Values are collected in the nested builder,
 * which marks each assigned field with one bit in bitField0_. buildPartial then copies only the
 * marked values into a new message whose other fields stay at their defaults. PARSER reads input
 * by running the builder's mergeFrom tag by tag, while writeTo and getSerializedSize skip default
 * values and then append any unknown fields. The descriptor and accessor table come from
 * AdvertisingProtoDescriptors and serve reflective access.
 */
package com.oplus.pantaconnect.discovery;

import app.core.AdvertisingProtoDescriptors;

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

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class DiscoveredServiceItem extends GeneratedMessageV3 implements
    MessageOrBuilder {
  private static final long serialVersionUID = 0L;

  /**
   * Used by buildPartial: sets the defaults first so that buildPartialFields only has to overwrite
   * the fields the builder marked. protocolDeviceId_ and deviceType_ already get their defaults
   * from their field initializers, and -1 marks the initialization check as not yet run.
   */
  private DiscoveredServiceItem(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
    accountHash_ = ByteString.EMPTY;
    hostAddress_ = "";
    displayName_ = "";
    hostName_ = "";
    serviceData_ = ByteString.EMPTY;
    distance_ = 0F;
    roleIntent_ = 0;
    memoizedIsInitialized = -1;
  }

  /**
   * Builds an empty message with every field at its default (empty string, empty bytes, zero).
   * DEFAULT_INSTANCE and newInstance both use it.
   */
  private DiscoveredServiceItem() {
    protocolDeviceId_ = "";
    deviceType_ = 0;
    accountHash_ = ByteString.EMPTY;
    hostAddress_ = "";
    displayName_ = "";
    hostName_ = "";
    serviceData_ = ByteString.EMPTY;
    distance_ = 0F;
    roleIntent_ = 0;
    memoizedIsInitialized = -1;
  }

  /**
   * Returns a fresh empty message; the UnusedPrivateParameter argument only selects this overload
   * and is ignored.
   */
  @Override
  public Object newInstance(
      UnusedPrivateParameter unused) {
    return new DiscoveredServiceItem();
  }

  /**
   * The builder's getDescriptorForType returns this same shared descriptor, and hashCode mixes in
   * its hash.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return AdvertisingProtoDescriptors.discoveredServiceItemDescriptor;
  }

  /**
   * Binds the shared accessor table to this class and its builder on first use; reflective
   * getField and setField calls go through it.
   */
  @Override
  public FieldAccessorTable
      internalGetFieldAccessorTable() {
    return AdvertisingProtoDescriptors.discoveredServiceItemFieldAccessorTable
        .ensureFieldAccessorsInitialized(
            DiscoveredServiceItem.class, DiscoveredServiceItemBuilder.class);
  }

  /**
   * The field-number constants match the tags handled in mergeFrom and written in writeTo, and
   * hashCode mixes each one in before its value.
   */
  public static final int PROTOCOLDEVICEID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or its UTF-8 ByteString form; volatile makes the form stored by one
   * getter visible to other threads.
   */
  @SuppressWarnings("serial")
  private volatile Object protocolDeviceId_ = "";
  /**
   * <code>string protocolDeviceId = 1;</code>
   * @return The protocolDeviceId.
   */
  public String getProtocolDeviceId() {
    // If a ByteString is stored (as after parsing), it is decoded once and the String is stored
    // back, so later string reads skip decoding.
    Object ref = protocolDeviceId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      protocolDeviceId_ = s;
      return s;
    }
  }
  /**
   * <code>string protocolDeviceId = 1;</code>
   * @return The bytes for protocolDeviceId.
   */
  public ByteString
      getProtocolDeviceIdBytes() {
    // The reverse conversion: the String is encoded to UTF-8 and the bytes are cached. Calls that
    // alternate between the two getters therefore keep swapping the stored form.
    Object ref = protocolDeviceId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      protocolDeviceId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DEVICETYPE_FIELD_NUMBER = 2;
  /**
   * Zero is the default, and writeTo omits it, so on the wire a zero device type cannot be told
   * apart from an absent one.
   */
  private int deviceType_ = 0;
  /**
   * <code>int32 deviceType = 2;</code>
   * @return The deviceType.
   */
  public int getDeviceType() {
    return deviceType_;
  }

  public static final int ACCOUNTHASH_FIELD_NUMBER = 3;
  /**
   * An empty value is never written, so an empty hash and a missing hash parse to the same
   * message.
   */
  private ByteString accountHash_ = ByteString.EMPTY;
  /**
   * <code>bytes accountHash = 3;</code>
   * @return The accountHash.
   */
  public ByteString getAccountHash() {
    return accountHash_;
  }

  public static final int HOSTADDRESS_FIELD_NUMBER = 4;
  /**
   * Same String-or-ByteString caching scheme as protocolDeviceId_, with getHostAddress and
   * getHostAddressBytes converting it on demand.
   */
  @SuppressWarnings("serial")
  private volatile Object hostAddress_ = "";
  /**
   * <code>string hostAddress = 4;</code>
   * @return The hostAddress.
   */
  public String getHostAddress() {
    Object ref = hostAddress_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      hostAddress_ = s;
      return s;
    }
  }
  /**
   * <code>string hostAddress = 4;</code>
   * @return The bytes for hostAddress.
   */
  public ByteString
      getHostAddressBytes() {
    Object ref = hostAddress_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      hostAddress_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DISPLAYNAME_FIELD_NUMBER = 5;
  /**
   * Cached like the other string fields; the getters below swap the stored form between String and
   * UTF-8 bytes.
   */
  @SuppressWarnings("serial")
  private volatile Object displayName_ = "";
  /**
   * <code>string displayName = 5;</code>
   * @return The displayName.
   */
  public String getDisplayName() {
    Object ref = displayName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      displayName_ = s;
      return s;
    }
  }
  /**
   * <code>string displayName = 5;</code>
   * @return The bytes for displayName.
   */
  public ByteString
      getDisplayNameBytes() {
    Object ref = displayName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      displayName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int HOSTNAME_FIELD_NUMBER = 6;
  /**
   * Cached like the other string fields; an empty name is omitted on write.
   */
  @SuppressWarnings("serial")
  private volatile Object hostName_ = "";
  /**
   * <code>string hostName = 6;</code>
   * @return The hostName.
   */
  public String getHostName() {
    Object ref = hostName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      hostName_ = s;
      return s;
    }
  }
  /**
   * <code>string hostName = 6;</code>
   * @return The bytes for hostName.
   */
  public ByteString
      getHostNameBytes() {
    Object ref = hostName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      hostName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SERVICEDATA_FIELD_NUMBER = 7;
  /**
   * Opaque bytes returned as stored; empty bytes are not serialized.
   */
  private ByteString serviceData_ = ByteString.EMPTY;
  /**
   * <code>bytes serviceData = 7;</code>
   * @return The serviceData.
   */
  public ByteString getServiceData() {
    return serviceData_;
  }

  public static final int DISTANCE_FIELD_NUMBER = 8;
  /**
   * writeTo and mergeItem test this by its raw bits, so -0.0f (bits 0x80000000) is written and
   * merged, while only +0.0f counts as unset.
   */
  private float distance_ = 0F;
  /**
   * <code>float distance = 8;</code>
   * @return The distance.
   */
  public float getDistance() {
    return distance_;
  }

  public static final int ROLEINTENT_FIELD_NUMBER = 9;
  private int roleIntent_ = 0;
  /**
   * <code>int32 roleIntent = 9;</code>
   * @return The roleIntent.
   */
  public int getRoleIntent() {
    return roleIntent_;
  }

  /**
   * -1 means not yet checked, 1 means initialized and 0 means not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    // There are no required fields to check, so the first call stores 1 and later calls return
    // through the cached value.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Fields go out in ascending field-number order, each only when it differs from its default.
    // For example, a message with only deviceType 3 writes tag 16 and then varint 3, two bytes in
    // all.
    if (!GeneratedMessageV3.isStringEmpty(protocolDeviceId_)) {
      GeneratedMessageV3.writeString(output, 1, protocolDeviceId_);
    }
    if (deviceType_ != 0) {
      output.writeInt32(2, deviceType_);
    }
    if (!accountHash_.isEmpty()) {
      output.writeBytes(3, accountHash_);
    }
    if (!GeneratedMessageV3.isStringEmpty(hostAddress_)) {
      GeneratedMessageV3.writeString(output, 4, hostAddress_);
    }
    if (!GeneratedMessageV3.isStringEmpty(displayName_)) {
      GeneratedMessageV3.writeString(output, 5, displayName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(hostName_)) {
      GeneratedMessageV3.writeString(output, 6, hostName_);
    }
    if (!serviceData_.isEmpty()) {
      output.writeBytes(7, serviceData_);
    }
    // Compares raw bits instead of the float value, so negative zero is kept on the wire and 0.0f
    // is skipped.
    if (java.lang.Float.floatToRawIntBits(distance_) != 0) {
      output.writeFloat(8, distance_);
    }
    if (roleIntent_ != 0) {
      output.writeInt32(9, roleIntent_);
    }
    // Unknown fields kept from parsing are written last, so data from fields this class does not
    // know survives a parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until computed, and the message does not change after it is built, so the
    // result is cached for good.
    int size = memoizedSize;
    if (size != -1) return size;

    // Each skip test must match writeTo exactly, or the computed size will not equal the bytes
    // written. For example, hostName "ab" adds one tag byte, one length byte and two data bytes:
    // 4.
    size = 0;
    if (!GeneratedMessageV3.isStringEmpty(protocolDeviceId_)) {
      size += GeneratedMessageV3.computeStringSize(1, protocolDeviceId_);
    }
    if (deviceType_ != 0) {
      size += CodedOutputStream.computeInt32Size(2, deviceType_);
    }
    if (!accountHash_.isEmpty()) {
      size += CodedOutputStream.computeBytesSize(3, accountHash_);
    }
    if (!GeneratedMessageV3.isStringEmpty(hostAddress_)) {
      size += GeneratedMessageV3.computeStringSize(4, hostAddress_);
    }
    if (!GeneratedMessageV3.isStringEmpty(displayName_)) {
      size += GeneratedMessageV3.computeStringSize(5, displayName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(hostName_)) {
      size += GeneratedMessageV3.computeStringSize(6, hostName_);
    }
    if (!serviceData_.isEmpty()) {
      size += CodedOutputStream.computeBytesSize(7, serviceData_);
    }
    if (java.lang.Float.floatToRawIntBits(distance_) != 0) {
      size += CodedOutputStream.computeFloatSize(8, distance_);
    }
    if (roleIntent_ != 0) {
      size += CodedOutputStream.computeInt32Size(9, roleIntent_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Messages of other types fall back to the superclass comparison; for this type each field is
    // compared through its getter, which may switch a cached string form as a side effect.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof DiscoveredServiceItem)) {
      return super.equals(obj);
    }
    DiscoveredServiceItem other = (DiscoveredServiceItem) obj;

    if (!getProtocolDeviceId()
        .equals(other.getProtocolDeviceId())) return false;
    if (getDeviceType()
        != other.getDeviceType()) return false;
    if (!getAccountHash()
        .equals(other.getAccountHash())) return false;
    if (!getHostAddress()
        .equals(other.getHostAddress())) return false;
    if (!getDisplayName()
        .equals(other.getDisplayName())) return false;
    if (!getHostName()
        .equals(other.getHostName())) return false;
    if (!getServiceData()
        .equals(other.getServiceData())) return false;
    // floatToIntBits makes NaN equal to NaN but keeps 0.0f and -0.0f unequal, which matches
    // hashCode.
    if (java.lang.Float.floatToIntBits(getDistance())
        != java.lang.Float.floatToIntBits(
            other.getDistance())) return false;
    if (getRoleIntent()
        != other.getRoleIntent()) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A cached value of 0 counts as not yet computed, so a hash that really works out to 0 is
    // recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts from 41 and mixes in the descriptor. Each field then adds 37*hash plus its field
    // number, followed by 53*hash plus its value hash, and unknown fields come last with factor
    // 29.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + PROTOCOLDEVICEID_FIELD_NUMBER;
    hash = (53 * hash) + getProtocolDeviceId().hashCode();
    hash = (37 * hash) + DEVICETYPE_FIELD_NUMBER;
    hash = (53 * hash) + getDeviceType();
    hash = (37 * hash) + ACCOUNTHASH_FIELD_NUMBER;
    hash = (53 * hash) + getAccountHash().hashCode();
    hash = (37 * hash) + HOSTADDRESS_FIELD_NUMBER;
    hash = (53 * hash) + getHostAddress().hashCode();
    hash = (37 * hash) + DISPLAYNAME_FIELD_NUMBER;
    hash = (53 * hash) + getDisplayName().hashCode();
    hash = (37 * hash) + HOSTNAME_FIELD_NUMBER;
    hash = (53 * hash) + getHostName().hashCode();
    hash = (37 * hash) + SERVICEDATA_FIELD_NUMBER;
    hash = (53 * hash) + getServiceData().hashCode();
    hash = (37 * hash) + DISTANCE_FIELD_NUMBER;
    hash = (53 * hash) + java.lang.Float.floatToIntBits(
        getDistance());
    hash = (37 * hash) + ROLEINTENT_FIELD_NUMBER;
    hash = (53 * hash) + getRoleIntent();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The byte-array, ByteString and ByteBuffer overloads hand the data straight to PARSER and
   * report malformed input as InvalidProtocolBufferException.
   */
  public static DiscoveredServiceItem parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DiscoveredServiceItem parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DiscoveredServiceItem parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DiscoveredServiceItem parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DiscoveredServiceItem parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DiscoveredServiceItem parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream overloads go through parseWithIOException, which reports an I/O failure as a plain
   * IOException rather than as a protobuf parse error.
   */
  public static DiscoveredServiceItem parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static DiscoveredServiceItem parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first, then parses exactly that many bytes as one message, so
   * several messages can be read one after another from one stream.
   */
  public static DiscoveredServiceItem parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static DiscoveredServiceItem parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static DiscoveredServiceItem parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static DiscoveredServiceItem parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public DiscoveredServiceItemBuilder newBuilderForType() { return newBuilder(); }
  public static DiscoveredServiceItemBuilder newBuilder() {
    // Because DEFAULT_INSTANCE.toBuilder() takes the identity branch, this is just an empty
    // builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static DiscoveredServiceItemBuilder newBuilder(DiscoveredServiceItem prototype) {
    // Starts from an empty builder and merges the prototype, so only the prototype's non-default
    // fields are copied and marked.
    return DEFAULT_INSTANCE.toBuilder().mergeItem(prototype);
  }
  @Override
  public DiscoveredServiceItemBuilder toBuilder() {
    // The default instance has nothing to merge, so it gets a bare builder; any other message is
    // copied through mergeItem.
    return this == DEFAULT_INSTANCE
        ? new DiscoveredServiceItemBuilder() : new DiscoveredServiceItemBuilder().mergeItem(this);
  }

  /**
   * The parent is handed to the superclass builder, which reports later changes to it through
   * onChanged.
   */
  @Override
  public DiscoveredServiceItemBuilder newBuilderForType(
      BuilderParent parent) {
    DiscoveredServiceItemBuilder builder = new DiscoveredServiceItemBuilder(parent);
    return builder;
  }
  /**
   * Mutable staging area for one message. Setters, mergeItem and mergeFrom write these fields and
   * set the matching bit in bitField0_, and buildPartial copies only the marked fields.
   */
  public static final class DiscoveredServiceItemBuilder extends
      GeneratedMessageV3.Builder implements
      MessageOrBuilder {

    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AdvertisingProtoDescriptors.discoveredServiceItemFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DiscoveredServiceItem.class, DiscoveredServiceItemBuilder.class);
    }

    /**
     * The byte and string fields get their defaults here, protocolDeviceId_ gets its default from
     * its initializer, and the numeric fields start at Java zero.
     */
    public DiscoveredServiceItemBuilder() {
      accountHash_ = ByteString.EMPTY;
      hostAddress_ = "";
      displayName_ = "";
      hostName_ = "";
      serviceData_ = ByteString.EMPTY;
    }

    public DiscoveredServiceItemBuilder(
        BuilderParent parent) {
      super(parent);
      accountHash_ = ByteString.EMPTY;
      hostAddress_ = "";
      displayName_ = "";
      hostName_ = "";
      serviceData_ = ByteString.EMPTY;
    }

    @Override
    public DiscoveredServiceItemBuilder addRepeatedField(
        Descriptors.FieldDescriptor field, Object value) {
      return (DiscoveredServiceItemBuilder) super.addRepeatedField(field, value);
    }

    /**
     * Clearing bitField0_ as well as the values means the next buildPartial copies nothing and
     * returns defaults only.
     */
    @Override
    public DiscoveredServiceItemBuilder clear() {
      super.clear();
      bitField0_ = 0;
      protocolDeviceId_ = "";
      deviceType_ = 0;
      accountHash_ = ByteString.EMPTY;
      hostAddress_ = "";
      displayName_ = "";
      hostName_ = "";
      serviceData_ = ByteString.EMPTY;
      distance_ = 0F;
      roleIntent_ = 0;
      return this;
    }

    @Override
    public DiscoveredServiceItemBuilder clearField(
        Descriptors.FieldDescriptor field) {
      return (DiscoveredServiceItemBuilder) super.clearField(field);
    }

    @Override
    public DiscoveredServiceItemBuilder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (DiscoveredServiceItemBuilder) super.clearOneof(oneof);
    }

    @Override
    public DiscoveredServiceItemBuilder clone() {
      return (DiscoveredServiceItemBuilder) super.clone();
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return AdvertisingProtoDescriptors.discoveredServiceItemDescriptor;
    }

    @Override
    public DiscoveredServiceItem getDefaultInstanceForType() {
      return DiscoveredServiceItem.getDefaultInstance();
    }

    /**
     * The message's isInitialized finds no required fields, so build returns the same message
     * buildPartial would.
     */
    @Override
    public DiscoveredServiceItem build() {
      DiscoveredServiceItem result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public DiscoveredServiceItem buildPartial() {
      DiscoveredServiceItem result = new DiscoveredServiceItem(this);
      // When no bit is set the copy step is skipped, and the result keeps the defaults from the
      // builder-taking constructor.
      if (bitField0_ != 0) { buildPartialFields(result); }
      onBuilt();
      return result;
    }

    /**
     * Bit n of bitField0_ stands for field number n+1. For example, after only setDistance and
     * setRoleIntent the mask is 0x80|0x100 = 0x180, so only distance_ and roleIntent_ are copied.
     */
    public final void buildPartialFields(DiscoveredServiceItem result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.protocolDeviceId_ = protocolDeviceId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.deviceType_ = deviceType_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.accountHash_ = accountHash_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.hostAddress_ = hostAddress_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.displayName_ = displayName_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.hostName_ = hostName_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.serviceData_ = serviceData_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.distance_ = distance_;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        result.roleIntent_ = roleIntent_;
      }
    }

    @Override
    public DiscoveredServiceItemBuilder mergeFrom(Message other) {
      // A message of this class takes the typed field-by-field merge; any other message goes
      // through the superclass's reflective merge.
      if (other instanceof DiscoveredServiceItem) {
        return mergeItem((DiscoveredServiceItem)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public DiscoveredServiceItemBuilder mergeItem(DiscoveredServiceItem other) {
      // Merging the shared default adds nothing, so it returns at once.
      if (other == DiscoveredServiceItem.getDefaultInstance()) return this;
      // Only non-default values are copied, so a merge can never reset a field to empty or zero.
      // The String fields are copied in whatever form the other message holds, without conversion.
      if (!other.getProtocolDeviceId().isEmpty()) {
        protocolDeviceId_ = other.protocolDeviceId_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      // The numeric and bytes fields go through their setters, which set the matching bit and call
      // onChanged.
      if (other.getDeviceType() != 0) {
        setDeviceType(other.getDeviceType());
      }
      if (other.getAccountHash() != ByteString.EMPTY) {
        setAccountHash(other.getAccountHash());
      }
      if (!other.getHostAddress().isEmpty()) {
        hostAddress_ = other.hostAddress_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      if (!other.getDisplayName().isEmpty()) {
        displayName_ = other.displayName_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (!other.getHostName().isEmpty()) {
        hostName_ = other.hostName_;
        bitField0_ |= 0x00000020;
        onChanged();
      }
      if (other.getServiceData() != ByteString.EMPTY) {
        setServiceData(other.getServiceData());
      }
      if (java.lang.Float.floatToRawIntBits(other.getDistance()) != 0) {
        setDistance(other.getDistance());
      }
      if (other.getRoleIntent() != 0) {
        setRoleIntent(other.getRoleIntent());
      }
      // Unknown fields from the other message are appended to this builder's set, not replaced.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    /**
     * With no required fields there is nothing to check, so a builder always counts as
     * initialized.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public DiscoveredServiceItemBuilder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // getClass() on the registry throws NullPointerException for a null argument before anything
      // is read.
      extensionRegistry.getClass();
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by three, ORed with the wire type. For example,
          // 10 = 1<<3 | 2 means field 1 as length-delimited bytes, and 16 = 2<<3 | 0 means field 2
          // as a varint.
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input, which ends the loop normally.
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 rejects bytes that are not valid UTF-8 with
              // InvalidProtocolBufferException.
              protocolDeviceId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              deviceType_ = input.readInt32();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 26: {
              accountHash_ = input.readBytes();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 34: {
              hostAddress_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            case 42: {
              displayName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 50: {
              hostName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            case 58: {
              serviceData_ = input.readBytes();
              bitField0_ |= 0x00000040;
              break;
            } // case 58
            // 69 = 8<<3 | 5: field 8 in the fixed 32-bit wire type used for float.
            case 69: {
              distance_ = input.readFloat();
              bitField0_ |= 0x00000080;
              break;
            } // case 69
            // 72 = 9<<3 | 0: field 9 as a varint.
            case 72: {
              roleIntent_ = input.readInt32();
              bitField0_ |= 0x00000100;
              break;
            } // case 72
            // Any other tag, including a known field sent with an unexpected wire type, is stored
            // as an unknown field. A false return means an end-group tag, which also ends the
            // loop.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the parse error wraps an underlying IOException, that IOException is rethrown in its
        // place.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns of the fields read before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Presence mask: bits 0x1 through 0x100 stand for fields 1 through 9, and buildPartialFields
     * reads them.
     */
    public int bitField0_;

    /**
     * Holds a String or a ByteString, in the form mergeFrom or mergeItem stored it.
     */
    public Object protocolDeviceId_ = "";

    public int deviceType_;

    /**
     * <code>int32 deviceType = 2;</code>
     * @param value The deviceType to set.
     * @return This builder for chaining.
     */
    public DiscoveredServiceItemBuilder setDeviceType(int value) {

      // Any int is accepted; setting 0 still marks the field, but writeTo will omit it.
      deviceType_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    public ByteString accountHash_;

    /**
     * <code>bytes accountHash = 3;</code>
     * @param value The accountHash to set.
     * @return This builder for chaining.
     */
    public DiscoveredServiceItemBuilder setAccountHash(ByteString value) {
      // Null is rejected here, before any state changes, so a failed call leaves the builder as it
      // was.
      if (value == null) { throw new NullPointerException(); }
      accountHash_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    public Object hostAddress_;

    public Object displayName_;

    public Object hostName_;

    public ByteString serviceData_;

    /**
     * <code>bytes serviceData = 7;</code>
     * @param value The serviceData to set.
     * @return This builder for chaining.
     */
    public DiscoveredServiceItemBuilder setServiceData(ByteString value) {
      // Null is rejected before the field or its 0x40 bit is touched.
      if (value == null) { throw new NullPointerException(); }
      serviceData_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }

    public float distance_;

    /**
     * <code>float distance = 8;</code>
     * @param value The distance to set.
     * @return This builder for chaining.
     */
    public DiscoveredServiceItemBuilder setDistance(float value) {

      // NaN and negative zero are stored as given; writeTo later tests the raw bits.
      distance_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }

    public int roleIntent_;

    /**
     * <code>int32 roleIntent = 9;</code>
     * @param value The roleIntent to set.
     * @return This builder for chaining.
     */
    public DiscoveredServiceItemBuilder setRoleIntent(int value) {

      // Marks bit 0x100 so buildPartialFields copies the value.
      roleIntent_ = value;
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }

    @Override
    public DiscoveredServiceItemBuilder setField(
        Descriptors.FieldDescriptor field, Object value) {
      return (DiscoveredServiceItemBuilder) super.setField(field, value);
    }

    @Override
    public DiscoveredServiceItemBuilder setRepeatedField(
        Descriptors.FieldDescriptor field, int index, Object value) {
      return (DiscoveredServiceItemBuilder) super.setRepeatedField(field, index, value);
    }

    @Override
    public final DiscoveredServiceItemBuilder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (DiscoveredServiceItemBuilder) super.setUnknownFields(unknownFields);
    }

    @Override
    public final DiscoveredServiceItemBuilder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (DiscoveredServiceItemBuilder) super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * One shared empty message, created when the class loads. getDefaultInstance returns it, and
   * toBuilder and mergeItem compare against it by identity.
   */
  private static final DiscoveredServiceItem DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new DiscoveredServiceItem();
  }

  public static DiscoveredServiceItem getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<DiscoveredServiceItem>
      PARSER = new AbstractParser<DiscoveredServiceItem>() {
    @Override
    public DiscoveredServiceItem parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      DiscoveredServiceItemBuilder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Keeps the original parse error and attaches the fields decoded before the failure.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(
            builder.buildPartial());
      } catch (IOException e) {
        // Other I/O errors are wrapped so callers only have to handle
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  /**
   * Returns the same PARSER that getParserForType and all the parseFrom overloads use.
   */
  public static Parser<DiscoveredServiceItem> parser() {
    return PARSER;
  }

  @Override
  public Parser<DiscoveredServiceItem> getParserForType() {
    return PARSER;
  }

  @Override
  public DiscoveredServiceItem getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
