/*
 * Holds one set of device advertising parameters as an immutable protocol buffer message with
 * fourteen fields, and converts it to and from the protobuf wire format. Instances come from
 * ParamsBuilder, which collects values and records each assigned field in a bit mask that
 * buildPartial0 reads to copy them. PARSER also goes through ParamsBuilder, feeding a
 * CodedInputStream through the builder's tag loop. String fields hold either a String or a UTF-8
 * ByteString and switch form the first time the other form is asked for. Serialized size and hash
 * code are computed once and memoized, which relies on a built message never changing afterwards.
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Immutable message type; every field is assigned only while the message is being built, by
 * buildPartial0 or by the no-argument constructor, and read afterwards through getters.
 */
public final class DeviceAdvertisingParams extends
        GeneratedMessageV3 implements
        MessageOrBuilder {
private static final long serialVersionUID = 0L;
  // Use DeviceAdvertisingParams.newBuilder() to construct.
  private DeviceAdvertisingParams(GeneratedMessageV3.Builder<?> builder) {
    // The superclass takes only the builder's unknown fields and bookkeeping; field values are
    // copied afterwards by ParamsBuilder.buildPartial0, so fields with no bit set keep their
    // declared defaults.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance; yields a message whose fields all hold their empty,
   * zero or false values.
   */
  private DeviceAdvertisingParams() {
    clientId_ = "";
    modelId_ = "";
    advertiseType_ = 0;
    reconnectType_ = 0;
    advertiseMode_ = 0;
    discoveryStrategy_ = 0;
    reconnectDeviceId_ = com.google.protobuf.LazyStringArrayList.emptyList();
    pid_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  public Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a fresh empty message for the protobuf runtime's reflective instantiation; nothing
    // is copied into it here.
    return new DeviceAdvertisingParams();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return AdvertisingProtoDescriptors.deviceAdvertisingParamsDescriptor;
  }

  @Override
  public FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the shared accessor table to this class and ParamsBuilder the first time it is needed,
    // so reflective get and set calls can find the generated getters and setters.
    return AdvertisingProtoDescriptors.deviceAdvertisingParamsFieldAccessorTable
        .ensureFieldAccessorsInitialized(
            DeviceAdvertisingParams.class, ParamsBuilder.class);
  }

  /**
   * Field numbers are the wire tags' upper bits and are also mixed into hashCode, so changing one
   * changes both the encoding and every hash.
   */
  public static final int CLIENTID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString; volatile so a cached conversion written by one thread
   * is seen whole by others.
   */
  @SuppressWarnings("serial")
  private volatile Object clientId_ = "";
  /**
   * <code>string clientId = 1;</code>
   * @return The clientId.
   */
  public String getClientId() {
    // Reads the field once into a local so the type check and the cast see the same object even if
    // another thread swaps the cached form in between.
    Object ref = clientId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      // Caches the decoded String so later calls skip UTF-8 decoding; the field then holds a
      // String until getClientIdBytes swaps it back.
      clientId_ = s;
      return s;
    }
  }
  /**
   * <code>string clientId = 1;</code>
   * @return The bytes for clientId.
   */
  public ByteString
      getClientIdBytes() {
    Object ref = clientId_;
    if (ref instanceof String) {
      // Encodes and caches the UTF-8 bytes, so serialization and repeated byte access reuse one
      // ByteString instead of encoding each time.
      ByteString b = ByteString.copyFromUtf8((String) ref);
      clientId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DURATIONMILLIS_FIELD_NUMBER = 2;
  private long durationMillis_ = 0L;
  /**
   * <code>int64 durationMillis = 2;</code>
   * @return The durationMillis.
   */
  public long getDurationMillis() {
    return durationMillis_;
  }

  public static final int MODELID_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object modelId_ = "";
  /**
   * <code>string modelId = 3;</code>
   * @return The modelId.
   */
  public String getModelId() {
    // Same String/ByteString caching as clientId: decode once, store the result, return it.
    Object ref = modelId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      modelId_ = s;
      return s;
    }
  }
  /**
   * <code>string modelId = 3;</code>
   * @return The bytes for modelId.
   */
  public ByteString
      getModelIdBytes() {
    // Encodes modelId to UTF-8 on first byte access and caches the ByteString in place of the
    // String.
    Object ref = modelId_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      modelId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DEVICETYPE_FIELD_NUMBER = 4;
  private int deviceType_ = 0;
  /**
   * <code>int32 deviceType = 4;</code>
   * @return The deviceType.
   */
  public int getDeviceType() {
    return deviceType_;
  }

  public static final int CONNECTTYPE_FIELD_NUMBER = 5;
  private int connectType_ = 0;
  /**
   * <code>int32 connectType = 5;</code>
   * @return The connectType.
   */
  public int getConnectType() {
    return connectType_;
  }

  public static final int ADVERTISETYPE_FIELD_NUMBER = 6;
  private int advertiseType_ = 0;
  /**
   * <code>InternalAdvertiseType advertiseType = 6;</code>
   * @return The enum numeric value on the wire for advertiseType.
   */
  public int getAdvertiseTypeValue() {
    return advertiseType_;
  }
  /**
   * <code>InternalAdvertiseType advertiseType = 6;</code>
   * @return The advertiseType.
   */
  public InternalAdvertiseType getAdvertiseType() {
    // forNumber returns null for a number the enum does not define; that case is reported as
    // UNRECOGNIZED, while getAdvertiseTypeValue still gives the raw stored number.
    InternalAdvertiseType result = InternalAdvertiseType.forNumber(advertiseType_);
    return result == null ? InternalAdvertiseType.UNRECOGNIZED : result;
  }

  public static final int ISHIDE_FIELD_NUMBER = 7;
  private boolean isHide_ = false;
  /**
   * <code>bool isHide = 7;</code>
   * @return The isHide.
   */
  public boolean getIsHide() {
    return isHide_;
  }

  public static final int ISGATTSLOW_FIELD_NUMBER = 8;
  private boolean isGattSlow_ = false;
  /**
   * <code>bool isGattSlow = 8;</code>
   * @return The isGattSlow.
   */
  public boolean getIsGattSlow() {
    return isGattSlow_;
  }

  public static final int RECONNECTTYPE_FIELD_NUMBER = 9;
  private int reconnectType_ = 0;
  /**
   * <code>InternalReconnectType reconnectType = 9;</code>
   * @return The enum numeric value on the wire for reconnectType.
   */
  public int getReconnectTypeValue() {
    return reconnectType_;
  }
  /**
   * <code>InternalReconnectType reconnectType = 9;</code>
   * @return The reconnectType.
   */
  public InternalReconnectType getReconnectType() {
    // Maps the stored number to the enum, giving UNRECOGNIZED for numbers the enum lacks, so a
    // message parsed from a newer sender never yields null.
    InternalReconnectType result = InternalReconnectType.forNumber(reconnectType_);
    return result == null ? InternalReconnectType.UNRECOGNIZED : result;
  }

  public static final int ADVERTISEMODE_FIELD_NUMBER = 10;
  private int advertiseMode_ = 0;
  /**
   * <code>InternalAdvertiseMode advertiseMode = 10;</code>
   * @return The enum numeric value on the wire for advertiseMode.
   */
  public int getAdvertiseModeValue() {
    return advertiseMode_;
  }
  /**
   * <code>InternalAdvertiseMode advertiseMode = 10;</code>
   * @return The advertiseMode.
   */
  public InternalAdvertiseMode getAdvertiseMode() {
    // Unknown numbers map to UNRECOGNIZED; use getAdvertiseModeValue to see the exact number that
    // was read or set.
    InternalAdvertiseMode result = InternalAdvertiseMode.forNumber(advertiseMode_);
    return result == null ? InternalAdvertiseMode.UNRECOGNIZED : result;
  }

  public static final int DISCOVERYSTRATEGY_FIELD_NUMBER = 11;
  private int discoveryStrategy_ = 0;
  /**
   * <code>InternalDiscoveryStrategy discoveryStrategy = 11;</code>
   * @return The enum numeric value on the wire for discoveryStrategy.
   */
  public int getDiscoveryStrategyValue() {
    return discoveryStrategy_;
  }
  /**
   * <code>InternalDiscoveryStrategy discoveryStrategy = 11;</code>
   * @return The discoveryStrategy.
   */
  public InternalDiscoveryStrategy getDiscoveryStrategy() {
    // Unknown numbers map to UNRECOGNIZED instead of null; the raw number stays in
    // discoveryStrategy_ and is written back unchanged.
    InternalDiscoveryStrategy result = InternalDiscoveryStrategy.forNumber(discoveryStrategy_);
    return result == null ? InternalDiscoveryStrategy.UNRECOGNIZED : result;
  }

  public static final int ISONLYPAIRCONNECT_FIELD_NUMBER = 12;
  private boolean isOnlyPairConnect_ = false;
  /**
   * <code>bool isOnlyPairConnect = 12;</code>
   * @return The isOnlyPairConnect.
   */
  public boolean getIsOnlyPairConnect() {
    return isOnlyPairConnect_;
  }

  public static final int RECONNECTDEVICEID_FIELD_NUMBER = 13;
  /**
   * Each element may be stored as a String or a ByteString and is converted on access; in a built
   * message the list is shared with the builder that made it, after being made immutable by
   * buildPartial0.
   */
  @SuppressWarnings("serial")
  private com.google.protobuf.LazyStringArrayList reconnectDeviceId_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * <code>repeated string reconnectDeviceId = 13;</code>
   * @return A list containing the reconnectDeviceId.
   */
  public ProtocolStringList
      getReconnectDeviceIdList() {
    // Returns the field itself rather than a copy, so callers see the same list object the message
    // holds.
    return reconnectDeviceId_;
  }
  /**
   * <code>repeated string reconnectDeviceId = 13;</code>
   * @return The count of reconnectDeviceId.
   */
  public int getReconnectDeviceIdCount() {
    return reconnectDeviceId_.size();
  }
  /**
   * <code>repeated string reconnectDeviceId = 13;</code>
   * @param index The index of the element to return.
   * @return The reconnectDeviceId at the given index.
   */
  public String getReconnectDeviceId(int index) {
    // Throws IndexOutOfBoundsException when index is negative or not below
    // getReconnectDeviceIdCount().
    return reconnectDeviceId_.get(index);
  }
  /**
   * <code>repeated string reconnectDeviceId = 13;</code>
   * @param index The index of the value to return.
   * @return The bytes of the reconnectDeviceId at the given index.
   */
  public ByteString
      getReconnectDeviceIdBytes(int index) {
    // Returns the element as UTF-8 bytes, converting from String if needed, without changing what
    // getReconnectDeviceId returns.
    return reconnectDeviceId_.getByteString(index);
  }

  public static final int PID_FIELD_NUMBER = 14;
  @SuppressWarnings("serial")
  private volatile Object pid_ = "";
  /**
   * <code>string pid = 14;</code>
   * @return The pid.
   */
  public String getPid() {
    // Same lazy String/ByteString caching as the other string fields; the first call after parsing
    // does the UTF-8 decode.
    Object ref = pid_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      pid_ = s;
      return s;
    }
  }
  /**
   * <code>string pid = 14;</code>
   * @return The bytes for pid.
   */
  public ByteString
      getPidBytes() {
    Object ref = pid_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      pid_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Tri-state cache: -1 not yet checked, 0 known false, 1 known true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message declares no required fields, so the first check always stores 1 and every later
    // call returns true from the cache.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in ascending field-number order and leaves out any field at its default, so an
   * all-default message serializes to zero bytes plus any unknown fields.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // isStringEmpty accepts either cached form, so a field holding an empty ByteString is skipped
    // just like an empty String.
    if (!GeneratedMessageV3.isStringEmpty(clientId_)) {
      GeneratedMessageV3.writeString(output, 1, clientId_);
    }
    if (durationMillis_ != 0L) {
      output.writeInt64(2, durationMillis_);
    }
    if (!GeneratedMessageV3.isStringEmpty(modelId_)) {
      GeneratedMessageV3.writeString(output, 3, modelId_);
    }
    if (deviceType_ != 0) {
      output.writeInt32(4, deviceType_);
    }
    if (connectType_ != 0) {
      output.writeInt32(5, connectType_);
    }
    // An enum is omitted when its number equals that of DISCOVERY_MODEL_ID; getSerializedSize uses
    // the identical condition and the two must stay in step or the declared size will not match
    // the bytes written.
    if (advertiseType_ != InternalAdvertiseType.DISCOVERY_MODEL_ID.getNumber()) {
      output.writeEnum(6, advertiseType_);
    }
    if (isHide_) {
      output.writeBool(7, isHide_);
    }
    if (isGattSlow_) {
      output.writeBool(8, isGattSlow_);
    }
    // Skipped when the number equals DIALOG_ALL's, matching the condition in getSerializedSize.
    if (reconnectType_ != InternalReconnectType.DIALOG_ALL.getNumber()) {
      output.writeEnum(9, reconnectType_);
    }
    if (advertiseMode_ != InternalAdvertiseMode.LOW_POWER.getNumber()) {
      output.writeEnum(10, advertiseMode_);
    }
    if (discoveryStrategy_ != InternalDiscoveryStrategy.BLE.getNumber()) {
      output.writeEnum(11, discoveryStrategy_);
    }
    if (isOnlyPairConnect_) {
      output.writeBool(12, isOnlyPairConnect_);
    }
    // Each element, including an empty string, is written as its own tag-prefixed entry; getRaw
    // passes the stored form so no decoding happens here.
    for (int i = 0; i < reconnectDeviceId_.size(); i++) {
      GeneratedMessageV3.writeString(output, 13, reconnectDeviceId_.getRaw(i));
    }
    if (!GeneratedMessageV3.isStringEmpty(pid_)) {
      GeneratedMessageV3.writeString(output, 14, pid_);
    }
    // Unknown fields kept from parsing are appended last, so a message round-trips fields this
    // code does not know about.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until computed; after the first call the cached value is returned, which
    // is only correct because the message never changes.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Each condition below mirrors the one in writeTo, so a field counted here is exactly a field
    // written there.
    if (!GeneratedMessageV3.isStringEmpty(clientId_)) {
      size += GeneratedMessageV3.computeStringSize(1, clientId_);
    }
    if (durationMillis_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, durationMillis_);
    }
    if (!GeneratedMessageV3.isStringEmpty(modelId_)) {
      size += GeneratedMessageV3.computeStringSize(3, modelId_);
    }
    if (deviceType_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(4, deviceType_);
    }
    if (connectType_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(5, connectType_);
    }
    if (advertiseType_ != InternalAdvertiseType.DISCOVERY_MODEL_ID.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(6, advertiseType_);
    }
    if (isHide_) {
      size += CodedOutputStream
        .computeBoolSize(7, isHide_);
    }
    if (isGattSlow_) {
      size += CodedOutputStream
        .computeBoolSize(8, isGattSlow_);
    }
    if (reconnectType_ != InternalReconnectType.DIALOG_ALL.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(9, reconnectType_);
    }
    if (advertiseMode_ != InternalAdvertiseMode.LOW_POWER.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(10, advertiseMode_);
    }
    if (discoveryStrategy_ != InternalDiscoveryStrategy.BLE.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(11, discoveryStrategy_);
    }
    if (isOnlyPairConnect_) {
      size += CodedOutputStream
        .computeBoolSize(12, isOnlyPairConnect_);
    }
    {
      // Sums each element's length prefix plus its UTF-8 bytes; computeStringSizeNoTag leaves out
      // the tag, which is added below.
      int dataSize = 0;
      for (int i = 0; i < reconnectDeviceId_.size(); i++) {
        dataSize += computeStringSizeNoTag(reconnectDeviceId_.getRaw(i));
      }
      size += dataSize;
      // The tag for field 13 with length-delimited wire type is 13<<3|2 = 106, which fits in one
      // varint byte, so each element costs one tag byte. Example: elements "ab" and "" give
      // dataSize (1+2)+(1+0) = 4, plus 2 tag bytes, for 6 in total.
      size += 1 * getReconnectDeviceIdList().size();
    }
    if (!GeneratedMessageV3.isStringEmpty(pid_)) {
      size += GeneratedMessageV3.computeStringSize(14, pid_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Same object means equal without comparing fields.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof DeviceAdvertisingParams)) {
      // A non-DeviceAdvertisingParams argument goes to the superclass comparison instead of
      // returning false directly.
      return super.equals(obj);
    }
    DeviceAdvertisingParams other = (DeviceAdvertisingParams) obj;

    // String fields are compared as decoded Strings, so one side caching a ByteString and the
    // other a String still compare equal when the text matches.
    if (!getClientId()
        .equals(other.getClientId())) return false;
    if (getDurationMillis()
        != other.getDurationMillis()) return false;
    if (!getModelId()
        .equals(other.getModelId())) return false;
    if (getDeviceType()
        != other.getDeviceType()) return false;
    if (getConnectType()
        != other.getConnectType()) return false;
    // Enums are compared by raw number, so two messages with the same unrecognized value are equal
    // while two different unrecognized values are not.
    if (advertiseType_ != other.advertiseType_) return false;
    if (getIsHide()
        != other.getIsHide()) return false;
    if (getIsGattSlow()
        != other.getIsGattSlow()) return false;
    if (reconnectType_ != other.reconnectType_) return false;
    if (advertiseMode_ != other.advertiseMode_) return false;
    if (discoveryStrategy_ != other.discoveryStrategy_) return false;
    if (getIsOnlyPairConnect()
        != other.getIsOnlyPairConnect()) return false;
    // Lists compare element by element in order; the same ids in another order make the messages
    // unequal.
    if (!getReconnectDeviceIdList()
        .equals(other.getReconnectDeviceIdList())) return false;
    if (!getPid()
        .equals(other.getPid())) return false;
    // Unknown fields also count, so two messages with the same known fields but different extra
    // data are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks not-yet-computed; if the real hash happens to be 0 it is simply recomputed on
    // each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Starts from the descriptor's hash, then for each field mixes in its field number followed by
    // its value, so equal values in different fields change the hash differently.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + CLIENTID_FIELD_NUMBER;
    hash = (53 * hash) + getClientId().hashCode();
    hash = (37 * hash) + DURATIONMILLIS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getDurationMillis());
    hash = (37 * hash) + MODELID_FIELD_NUMBER;
    hash = (53 * hash) + getModelId().hashCode();
    hash = (37 * hash) + DEVICETYPE_FIELD_NUMBER;
    hash = (53 * hash) + getDeviceType();
    hash = (37 * hash) + CONNECTTYPE_FIELD_NUMBER;
    hash = (53 * hash) + getConnectType();
    hash = (37 * hash) + ADVERTISETYPE_FIELD_NUMBER;
    // Uses the raw enum number, matching equals, so messages that compare equal always hash alike
    // even for unrecognized values.
    hash = (53 * hash) + advertiseType_;
    hash = (37 * hash) + ISHIDE_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getIsHide());
    hash = (37 * hash) + ISGATTSLOW_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getIsGattSlow());
    hash = (37 * hash) + RECONNECTTYPE_FIELD_NUMBER;
    hash = (53 * hash) + reconnectType_;
    hash = (37 * hash) + ADVERTISEMODE_FIELD_NUMBER;
    hash = (53 * hash) + advertiseMode_;
    hash = (37 * hash) + DISCOVERYSTRATEGY_FIELD_NUMBER;
    hash = (53 * hash) + discoveryStrategy_;
    hash = (37 * hash) + ISONLYPAIRCONNECT_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getIsOnlyPairConnect());
    // The repeated field is mixed in only when non-empty, so an empty list adds nothing to the
    // hash.
    if (getReconnectDeviceIdCount() > 0) {
      hash = (37 * hash) + RECONNECTDEVICEID_FIELD_NUMBER;
      hash = (53 * hash) + getReconnectDeviceIdList().hashCode();
    }
    hash = (37 * hash) + PID_FIELD_NUMBER;
    hash = (53 * hash) + getPid().hashCode();
    // Unknown fields are mixed in last, matching their part in equals.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static DeviceAdvertisingParams parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each parseFrom overload hands its input to PARSER and throws InvalidProtocolBufferException
    // on malformed data.
    return PARSER.parseFrom(data);
  }
  public static DeviceAdvertisingParams parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DeviceAdvertisingParams parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DeviceAdvertisingParams parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DeviceAdvertisingParams parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DeviceAdvertisingParams parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DeviceAdvertisingParams parseFrom(InputStream input)
      throws IOException {
    // Stream input may raise plain IOException, so it goes through parseWithIOException rather
    // than PARSER directly.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static DeviceAdvertisingParams parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static DeviceAdvertisingParams parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // be read one after another from one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static DeviceAdvertisingParams parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static DeviceAdvertisingParams parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static DeviceAdvertisingParams parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public ParamsBuilder newBuilderForType() { return newBuilder(); }
  public static ParamsBuilder newBuilder() {
    // toBuilder on DEFAULT_INSTANCE skips the merge and gives an empty builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static ParamsBuilder newBuilder(DeviceAdvertisingParams prototype) {
    // Copies the prototype's non-default fields into a new builder; fields at defaults are left
    // unset by mergeFromParams.
    return DEFAULT_INSTANCE.toBuilder().mergeFromParams(prototype);
  }
  @Override
  public ParamsBuilder toBuilder() {
    // The default instance has nothing to copy, so merging is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new ParamsBuilder() : new ParamsBuilder().mergeFromParams(this);
  }

  @Override
  public ParamsBuilder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports changes upward through onChanged, for use as a nested
    // builder.
    ParamsBuilder builder = new ParamsBuilder(parent);
    return builder;
  }

  /**
   * Mutable counterpart of the message; its fields are public, and each setter or parse step also
   * sets the field's bit in bitField0_ so buildPartial0 knows what to copy.
   */
  public static final class ParamsBuilder extends GeneratedMessageV3.Builder<ParamsBuilder>
      implements MessageOrBuilder {

    @Override
    public FieldAccessorTable
            internalGetFieldAccessorTable() {
      // Same accessor table as the message, so reflective calls on the builder reach these
      // setters.
      return AdvertisingProtoDescriptors.deviceAdvertisingParamsFieldAccessorTable
              .ensureFieldAccessorsInitialized(
                DeviceAdvertisingParams.class, ParamsBuilder.class);
    }

    // Construct using DeviceAdvertisingParams.newBuilder()
    public ParamsBuilder() {

    }

    public ParamsBuilder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public ParamsBuilder clear() {
      super.clear();
      // Resetting the mask means a build right after clear copies nothing and yields all defaults.
      bitField0_ = 0;
      clientId_ = "";
      durationMillis_ = 0L;
      modelId_ = "";
      deviceType_ = 0;
      connectType_ = 0;
      advertiseType_ = 0;
      isHide_ = false;
      isGattSlow_ = false;
      reconnectType_ = 0;
      advertiseMode_ = 0;
      discoveryStrategy_ = 0;
      isOnlyPairConnect_ = false;
      // Replacing the list rather than clearing it leaves any list already shared with a built
      // message untouched.
      reconnectDeviceId_ =
          com.google.protobuf.LazyStringArrayList.emptyList();
      pid_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return AdvertisingProtoDescriptors.deviceAdvertisingParamsDescriptor;
    }

    @Override
    public DeviceAdvertisingParams getDefaultInstanceForType() {
      return DeviceAdvertisingParams.getDefaultInstance();
    }

    @Override
    public DeviceAdvertisingParams build() {
      // isInitialized on this message type always returns true, so this never throws here; it
      // keeps the general build contract.
      DeviceAdvertisingParams result = buildPartial();
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public DeviceAdvertisingParams buildPartial() {
      // The new message starts with its declared defaults; only fields whose bits are set get
      // overwritten.
      DeviceAdvertisingParams result = new DeviceAdvertisingParams(this);
      // With no bit set, there is nothing to copy. Example: after only setDeviceType(3),
      // bitField0_ is 0x8 and just deviceType_ is copied.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Copies each field whose bit is set; bit n-1 stands for field number n, so clientId is 0x1
     * and pid, field 14, is 1<<13 = 0x2000.
     */
    public final void buildPartial0(DeviceAdvertisingParams result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.clientId_ = clientId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.durationMillis_ = durationMillis_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.modelId_ = modelId_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.deviceType_ = deviceType_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.connectType_ = connectType_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.advertiseType_ = advertiseType_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.isHide_ = isHide_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.isGattSlow_ = isGattSlow_;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        result.reconnectType_ = reconnectType_;
      }
      if (((from_bitField0_ & 0x00000200) != 0)) {
        result.advertiseMode_ = advertiseMode_;
      }
      if (((from_bitField0_ & 0x00000400) != 0)) {
        result.discoveryStrategy_ = discoveryStrategy_;
      }
      if (((from_bitField0_ & 0x00000800) != 0)) {
        result.isOnlyPairConnect_ = isOnlyPairConnect_;
      }
      if (((from_bitField0_ & 0x00001000) != 0)) {
        // The list is frozen before being handed to the message because builder and message share
        // it; a later builder add then copies it first through ensureReconnectDeviceIdIsMutable,
        // so the built message is not changed.
        reconnectDeviceId_.makeImmutable();
        result.reconnectDeviceId_ = reconnectDeviceId_;
      }
      if (((from_bitField0_ & 0x00002000) != 0)) {
        result.pid_ = pid_;
      }
    }

    @Override
    public ParamsBuilder clone() {
      return super.clone();
    }
    @Override
    public ParamsBuilder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public ParamsBuilder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public ParamsBuilder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public ParamsBuilder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index,
        Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public ParamsBuilder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public ParamsBuilder mergeFrom(Message other) {
      // Same-type input takes the typed merge below; any other message goes through the
      // superclass's reflective merge.
      if (other instanceof DeviceAdvertisingParams) {
        return mergeFromParams((DeviceAdvertisingParams)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public ParamsBuilder mergeFromParams(DeviceAdvertisingParams other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == DeviceAdvertisingParams.getDefaultInstance()) return this;
      // Only non-empty strings overwrite, so merging can never reset a field to empty; the raw
      // stored form is copied without decoding.
      if (!other.getClientId().isEmpty()) {
        clientId_ = other.clientId_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      // Zero values are treated as absent and do not overwrite; the same holds below for zero
      // ints, false booleans and zero enums.
      if (other.getDurationMillis() != 0L) {
        setDurationMillis(other.getDurationMillis());
      }
      if (!other.getModelId().isEmpty()) {
        modelId_ = other.modelId_;
        bitField0_ |= 0x00000004;
        onChanged();
      }
      if (other.getDeviceType() != 0) {
        setDeviceType(other.getDeviceType());
      }
      if (other.getConnectType() != 0) {
        setConnectType(other.getConnectType());
      }
      // Compares the raw number with 0 and copies the raw value, so an unrecognized number carries
      // over unchanged.
      if (other.advertiseType_ != 0) {
        setAdvertiseTypeValue(other.getAdvertiseTypeValue());
      }
      if (other.getIsHide()) {
        setIsHide(other.getIsHide());
      }
      if (other.getIsGattSlow()) {
        setIsGattSlow(other.getIsGattSlow());
      }
      if (other.reconnectType_ != 0) {
        setReconnectTypeValue(other.getReconnectTypeValue());
      }
      if (other.advertiseMode_ != 0) {
        setAdvertiseModeValue(other.getAdvertiseModeValue());
      }
      if (other.discoveryStrategy_ != 0) {
        setDiscoveryStrategyValue(other.getDiscoveryStrategyValue());
      }
      if (other.getIsOnlyPairConnect()) {
        setIsOnlyPairConnect(other.getIsOnlyPairConnect());
      }
      // Repeated ids are appended, not replaced. When this builder's list is empty the other list
      // is shared as-is and its bit set; the first later add copies it through
      // ensureReconnectDeviceIdIsMutable.
      if (!other.reconnectDeviceId_.isEmpty()) {
        if (reconnectDeviceId_.isEmpty()) {
          reconnectDeviceId_ = other.reconnectDeviceId_;
          bitField0_ |= 0x00001000;
        } else {
          ensureReconnectDeviceIdIsMutable();
          reconnectDeviceId_.addAll(other.reconnectDeviceId_);
        }
        onChanged();
      }
      if (!other.getPid().isEmpty()) {
        pid_ = other.pid_;
        bitField0_ |= 0x00002000;
        onChanged();
      }
      // Unknown fields are combined, not replaced, so data from both sides is kept.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No required fields exist, so a builder is always ready to build.
      return true;
    }

    @Override
    public ParamsBuilder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected at once instead of failing partway through the stream.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is fieldNumber<<3 | wireType; for example 26 = 3<<3|2 is modelId as
          // length-delimited data and 48 = 6<<3|0 is advertiseType as a varint.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means the input is used up, ending the loop.
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8
              // instead of storing replacement characters.
              clientId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              // A field seen more than once keeps the last value read, as each case simply
              // overwrites.
              durationMillis_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 26: {
              modelId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 32: {
              deviceType_ = input.readInt32();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 40: {
              connectType_ = input.readInt32();
              bitField0_ |= 0x00000010;
              break;
            } // case 40
            case 48: {
              // readEnum stores any number, including ones the enum does not define;
              // getAdvertiseType then reports UNRECOGNIZED.
              advertiseType_ = input.readEnum();
              bitField0_ |= 0x00000020;
              break;
            } // case 48
            case 56: {
              isHide_ = input.readBool();
              bitField0_ |= 0x00000040;
              break;
            } // case 56
            case 64: {
              isGattSlow_ = input.readBool();
              bitField0_ |= 0x00000080;
              break;
            } // case 64
            case 72: {
              reconnectType_ = input.readEnum();
              bitField0_ |= 0x00000100;
              break;
            } // case 72
            case 80: {
              advertiseMode_ = input.readEnum();
              bitField0_ |= 0x00000200;
              break;
            } // case 80
            case 88: {
              discoveryStrategy_ = input.readEnum();
              bitField0_ |= 0x00000400;
              break;
            } // case 88
            case 96: {
              isOnlyPairConnect_ = input.readBool();
              bitField0_ |= 0x00000800;
              break;
            } // case 96
            case 106: {
              String s = input.readStringRequireUtf8();
              // Each occurrence appends one element; ensureReconnectDeviceIdIsMutable copies a
              // shared list first and sets the list's bit, so this case sets no bit itself.
              ensureReconnectDeviceIdIsMutable();
              reconnectDeviceId_.add(s);
              break;
            } // case 106
            case 114: {
              pid_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00002000;
              break;
            } // case 114
            default: {
              // Unknown tags are kept in the unknown field set; false means an end-group tag,
              // which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Rethrows the underlying IOException when the parse error wraps one, so callers see the
        // original I/O failure.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns of the fields that were read
        // before the error; those fields stay in this builder.
        onChanged();
      } // finally
      return this;
    }
    /**
     * One bit per field, bit n-1 for field number n; buildPartial0 copies only fields whose bit is
     * set.
     */
    public int bitField0_;

    public Object clientId_ = "";

    /**
     * Builder numeric and boolean fields start at Java's zero and false, the same as the message
     * defaults.
     */
    public long durationMillis_ ;
    /**
     * <code>int64 durationMillis = 2;</code>
     * @param value The durationMillis to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setDurationMillis(long value) {

      // The bit is set even for a zero value; building then copies zero explicitly, with the same
      // result as leaving it unset.
      durationMillis_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    public Object modelId_ = "";

    public int deviceType_ ;
    /**
     * <code>int32 deviceType = 4;</code>
     * @param value The deviceType to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setDeviceType(int value) {

      deviceType_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    public int connectType_ ;
    /**
     * <code>int32 connectType = 5;</code>
     * @param value The connectType to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setConnectType(int value) {

      connectType_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    public int advertiseType_ = 0;
    /**
     * <code>InternalAdvertiseType advertiseType = 6;</code>
     * @param value The enum numeric value on the wire for advertiseType to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setAdvertiseTypeValue(int value) {

      // Any int is accepted without checking it against the enum, so unrecognized numbers can be
      // set and will be written out.
      advertiseType_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    public boolean isHide_ ;
    /**
     * <code>bool isHide = 7;</code>
     * @param value The isHide to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setIsHide(boolean value) {

      isHide_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }

    public boolean isGattSlow_ ;
    /**
     * <code>bool isGattSlow = 8;</code>
     * @param value The isGattSlow to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setIsGattSlow(boolean value) {

      isGattSlow_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }

    public int reconnectType_ = 0;
    /**
     * <code>InternalReconnectType reconnectType = 9;</code>
     * @param value The enum numeric value on the wire for reconnectType to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setReconnectTypeValue(int value) {

      reconnectType_ = value;
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }

    public int advertiseMode_ = 0;
    /**
     * <code>InternalAdvertiseMode advertiseMode = 10;</code>
     * @param value The enum numeric value on the wire for advertiseMode to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setAdvertiseModeValue(int value) {

      advertiseMode_ = value;
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }

    public int discoveryStrategy_ = 0;
    /**
     * <code>InternalDiscoveryStrategy discoveryStrategy = 11;</code>
     * @param value The enum numeric value on the wire for discoveryStrategy to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setDiscoveryStrategyValue(int value) {

      // Stored as given; writeTo skips it only when it equals BLE's number.
      discoveryStrategy_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }

    public boolean isOnlyPairConnect_ ;
    /**
     * <code>bool isOnlyPairConnect = 12;</code>
     * @param value The isOnlyPairConnect to set.
     * @return This builder for chaining.
     */
    public ParamsBuilder setIsOnlyPairConnect(boolean value) {

      isOnlyPairConnect_ = value;
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list; the first add replaces it with a modifiable copy.
     */
    public com.google.protobuf.LazyStringArrayList reconnectDeviceId_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    public final void ensureReconnectDeviceIdIsMutable() {
      // A list that is frozen, or shared from a merge or a build, is copied before changes so the
      // other holder never sees them.
      if (!reconnectDeviceId_.isModifiable()) {
        reconnectDeviceId_ = new com.google.protobuf.LazyStringArrayList(reconnectDeviceId_);
      }
      // The bit is set even when no copy was made, so the list is always transferred by
      // buildPartial0 once it has been touched.
      bitField0_ |= 0x00001000;
    }

    public Object pid_ = "";

    @Override
    public final ParamsBuilder setUnknownFields(
        UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final ParamsBuilder mergeUnknownFields(
        UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * Shared all-default instance; mergeFromParams and toBuilder compare against it by identity to
   * skip needless work.
   */
  private static final DeviceAdvertisingParams DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new DeviceAdvertisingParams();
  }

  public static DeviceAdvertisingParams getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<DeviceAdvertisingParams>
      PARSER = new AbstractParser<DeviceAdvertisingParams>() {
    @Override
    public DeviceAdvertisingParams parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse gets its own fresh builder, so the parser itself holds no state and can be
      // shared.
      ParamsBuilder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Attaches whatever was parsed before the failure, so callers can inspect the partial
        // message from the exception.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Turns an initialization failure into a protobuf parse exception that carries the partial
        // message.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O failure is wrapped so parse methods expose only
        // InvalidProtocolBufferException, still with the partial message attached.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check; here that changes nothing because the message
      // has no required fields.
      return builder.buildPartial();
    }
  };

  public static Parser<DeviceAdvertisingParams> parser() {
    // Returns the same shared parser that every parseFrom overload uses.
    return PARSER;
  }

  @Override
  public Parser<DeviceAdvertisingParams> getParserForType() {
    return PARSER;
  }

  @Override
  public DeviceAdvertisingParams getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
