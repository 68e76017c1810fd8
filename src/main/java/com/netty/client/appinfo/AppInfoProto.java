/*
 * Holds an app-information record of nine fields, records which fields are present as bits in one
 * int, and reads and writes that record in a tagged binary form. The static block runs once and
 * builds a descriptor and a field-accessor table that both the message and its Builder look up. An
 * AppInfo comes either from parsing a stream through the private stream constructor or from a
 * Builder through buildPartial or build. It is then read through its has and get methods and
 * written by a(output), which first has by() compute and cache the encoded size. String fields
 * hold either a String or its byte form and switch between the two lazily on access.
 */
package com.netty.client.appinfo;

import com.a.a.ab;
import com.a.a.ak;
import com.a.a.n;
import com.a.a.q;
import com.a.a.w;
import com.a.a.x;
import com.a.a.z;

import java.io.IOException;
import java.io.ObjectStreamException;

public final class AppInfoProto {
    /**
     * Set only by the callback in the static block below; getDescriptor returns it.
     */
    private static com.a.a.i.g fileDescriptor;
    /**
     * The first message type found in fileDescriptor, taken with kP().get(0); the Builder's dH()
     * returns it.
     */
    private static final com.a.a.i.a_2 descriptor;
    /**
     * Accessor table whose names follow field numbers 1 to 9 in order; both dl() overrides look it
     * up by the AppInfo and Builder classes.
     */
    private static n.g fieldAccessorTable;

    static {
        String[] descriptorData = {""};
        // Callback that stores the built roots into fileDescriptor and returns null.
        com.a.a.i.g.a_2 assigner = new com.a.a.i.g.a_2() {
            @Override
            public com.a.a.k b(com.a.a.i.g roots) {
                AppInfoProto.fileDescriptor = roots;
                return null;
            }
        };
        // The next line reads the descriptor that this callback stores, so this call has to come
        // before it.
        com.a.a.i.g.a(descriptorData, new com.a.a.i.g[0], assigner);
        descriptor = (com.a.a.i.a_2) getDescriptor().kP().get(0);
        fieldAccessorTable = new n.g(descriptor, new String[]{"MessageId", "PackageName", "AppName", "VersionCode", "VersionName",
                "IsSystem", "IconUrl", "Size", "FirstInstallTime"});
    }

    public interface AppInfoOrBuilder extends z {
    }

    public static com.a.a.i.g getDescriptor() {
        return fileDescriptor;
    }

    public static final class AppInfo extends n implements AppInfoOrBuilder {
        private static final long serialVersionUID = 0L;
        /**
         * Presence bits: bit 0x1 is messageId, and each following field takes the next bit up to
         * 0x100 for firstInstallTime; the has methods, a(output) and by() all test these bits.
         */
        private int bitField0;
        /**
         * Each Object-typed string field holds either a String or a com.a.a.e byte form, and the
         * getters swap between the two as they are used.
         */
        private Object messageId;
        private Object packageName;
        private Object appName;
        private int versionCode;
        private Object versionName;
        private boolean isSystem;
        private Object iconUrl;
        private long size;
        private long firstInstallTime;
        /**
         * Kept so that a(output) writes these bytes back after the known fields, and mergeAppInfo
         * passes them on to a Builder.
         */
        private final ak unknownFields;

        /**
         * Each parse builds a fresh AppInfo through the stream constructor.
         */
        public static ab<AppInfo> PARSER = new com.a.a.c_2() {
            @Override
            public Object e(com.a.a.f input, com.a.a.l extensionRegistry) throws q {
                return parsePartialFrom(input, extensionRegistry);
            }

            public AppInfo parsePartialFrom(com.a.a.f input, com.a.a.l extensionRegistry)
                    throws q {
                return new AppInfo(input, extensionRegistry);
            }
        };

        @Override
        public ab<AppInfo> dm() {
            return PARSER;
        }

        /**
         * Used only to build DEFAULT_INSTANCE; the fields stay unset until the static block below
         * calls initFields.
         */
        private AppInfo(boolean noInit) {
            unknownFields = ak.mq();
        }

        /**
         * The static block that follows fills in the defaults, so its string fields read as "" and
         * not null; because no presence bit is set, every has method returns false on it.
         */
        private static final AppInfo DEFAULT_INSTANCE = new AppInfo(true);

        static {
            DEFAULT_INSTANCE.initFields();
        }

        public static AppInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public AppInfo getDefaultInstanceValue() {
            return DEFAULT_INSTANCE;
        }

        @Override
        protected w.a_2 b(n.b_2 parent) {
            return createBuilderWithParent(parent);
        }

        @Override
        public w.a_2 dB() {
            return createBuilder();
        }

        @Override
        public x.a_2 dC() {
            return toBuilder();
        }

        @Override
        public w dD() {
            return getDefaultInstanceValue();
        }

        /**
         * Takes the unknown fields from the builder; buildPartial then copies every field value
         * and the presence bits in.
         */
        private AppInfo(n.a_2<?> builder) {
            super(builder);
            this.unknownFields = builder.dk();
        }

        @Override
        public final ak dk() {
            return unknownFields;
        }

        private AppInfo(com.a.a.f input, com.a.a.l extensionRegistry) throws q {
            boolean done = false;
            // Defaults come first so that any field missing from the input keeps its default value
            // and a clear presence bit.
            initFields();
            ak.a_2 unknownFields = ak.mp();

            try {
                while (!done) {
                    // A tag of 0 ends the loop.
                    int tag = input.bP();
                    switch (tag) {
                        case 0: {
                            done = true;
                            break;
                        }
                        // Each case value is the field number shifted left by three plus a
                        // wire-type code, matching the numbers a(output) writes; for example 10 =
                        // 1<<3 | 2 for messageId and 32 = 4<<3 | 0 for versionCode. The byte form
                        // is stored as it is, and the getters decode it later.
                        case 10: {
                            com.a.a.e bs = input.bY();
                            bitField0 = bitField0 | 0x00000001;
                            messageId = bs;
                            break;
                        }
                        case 18: {
                            com.a.a.e bs = input.bY();
                            bitField0 = bitField0 | 0x00000002;
                            packageName = bs;
                            break;
                        }
                        case 26: {
                            com.a.a.e bs = input.bY();
                            bitField0 = bitField0 | 0x00000004;
                            appName = bs;
                            break;
                        }
                        case 32: {
                            bitField0 = bitField0 | 0x00000008;
                            versionCode = input.bT();
                            break;
                        }
                        case 42: {
                            com.a.a.e bs = input.bY();
                            bitField0 = bitField0 | 0x00000010;
                            versionName = bs;
                            break;
                        }
                        case 48: {
                            bitField0 = bitField0 | 0x00000020;
                            isSystem = input.bW();
                            break;
                        }
                        case 58: {
                            com.a.a.e bs = input.bY();
                            bitField0 = bitField0 | 0x00000040;
                            iconUrl = bs;
                            break;
                        }
                        case 64: {
                            bitField0 = bitField0 | 0x00000080;
                            // Both 64-bit fields, size and firstInstallTime, are read with bS().
                            size = input.bS();
                            break;
                        }
                        case 72: {
                            bitField0 = bitField0 | 0x00000100;
                            firstInstallTime = input.bS();
                            break;
                        }
                        // Any other tag goes to a(...) with the unknown-field collector; when that
                        // returns false, parsing stops.
                        default: {
                            if (!a(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (q e) {
                // The half-filled message is attached through g(this), and the Builder's stream
                // merge takes it back through ly() to keep the fields that were read.
                throw e.g(this);
            } catch (IOException e) {
                // Other I/O failures are wrapped in q so that callers see one exception type
                // carrying the partial message.
                throw new q(e.getMessage()).g(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message ends up with its
                // unknown fields set.
                this.unknownFields = unknownFields.mw();
                ll();
            }
        }

        @Override
        protected n.g dl() {
            return AppInfoProto.fieldAccessorTable
                    .a(AppInfo.class, Builder.class);
        }

        public boolean hasMessageId() {
            return ((bitField0 & 0x00000001) == 0x00000001);
        }

        public com.a.a.e getMessageIdBytes() {
            // A String is encoded once through e.C and the byte form is stored back, so later
            // calls and the writer skip the conversion.
            Object ref = messageId;
            if (ref instanceof String) {
                com.a.a.e b =
                        com.a.a.e.C((String) ref);
                messageId = b;
                return b;
            } else {
                return (com.a.a.e) ref;
            }
        }

        public boolean hasPackageName() {
            return ((bitField0 & 0x00000002) == 0x00000002);
        }

        /**
         * A stored byte form is decoded with bH(); the String is cached only when bJ() is true,
         * and otherwise every call decodes the bytes again.
         */
        public String getPackageName() {
            Object ref = packageName;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.a.a.e bs =
                        (com.a.a.e) ref;
                String s = bs.bH();
                if (bs.bJ()) {
                    packageName = s;
                }
                return s;
            }
        }

        public com.a.a.e getPackageNameBytes() {
            Object ref = packageName;
            if (ref instanceof String) {
                com.a.a.e b =
                        com.a.a.e.C((String) ref);
                packageName = b;
                return b;
            } else {
                return (com.a.a.e) ref;
            }
        }

        public boolean hasAppName() {
            return ((bitField0 & 0x00000004) == 0x00000004);
        }

        public String getAppName() {
            Object ref = appName;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.a.a.e bs =
                        (com.a.a.e) ref;
                String s = bs.bH();
                if (bs.bJ()) {
                    appName = s;
                }
                return s;
            }
        }

        public com.a.a.e getAppNameBytes() {
            Object ref = appName;
            if (ref instanceof String) {
                com.a.a.e b =
                        com.a.a.e.C((String) ref);
                appName = b;
                return b;
            } else {
                return (com.a.a.e) ref;
            }
        }

        public boolean hasVersionCode() {
            return ((bitField0 & 0x00000008) == 0x00000008);
        }

        /**
         * Returns 0 when the field was never set, because initFields leaves that default; use
         * hasVersionCode to tell "absent" apart from "zero".
         */
        public int getVersionCode() {
            return versionCode;
        }

        public boolean hasVersionName() {
            return ((bitField0 & 0x00000010) == 0x00000010);
        }

        public String getVersionName() {
            Object ref = versionName;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.a.a.e bs =
                        (com.a.a.e) ref;
                String s = bs.bH();
                if (bs.bJ()) {
                    versionName = s;
                }
                return s;
            }
        }

        public com.a.a.e getVersionNameBytes() {
            Object ref = versionName;
            if (ref instanceof String) {
                com.a.a.e b =
                        com.a.a.e.C((String) ref);
                versionName = b;
                return b;
            } else {
                return (com.a.a.e) ref;
            }
        }

        public boolean hasIsSystem() {
            return ((bitField0 & 0x00000020) == 0x00000020);
        }

        public boolean getIsSystem() {
            return isSystem;
        }

        public boolean hasIconUrl() {
            return ((bitField0 & 0x00000040) == 0x00000040);
        }

        public String getIconUrl() {
            Object ref = iconUrl;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.a.a.e bs =
                        (com.a.a.e) ref;
                String s = bs.bH();
                if (bs.bJ()) {
                    iconUrl = s;
                }
                return s;
            }
        }

        public com.a.a.e getIconUrlBytes() {
            Object ref = iconUrl;
            if (ref instanceof String) {
                com.a.a.e b =
                        com.a.a.e.C((String) ref);
                iconUrl = b;
                return b;
            } else {
                return (com.a.a.e) ref;
            }
        }

        public boolean hasSize() {
            return ((bitField0 & 0x00000080) == 0x00000080);
        }

        public long getSize() {
            return size;
        }

        public boolean hasFirstInstallTime() {
            return ((bitField0 & 0x00000100) == 0x00000100);
        }

        public long getFirstInstallTime() {
            return firstInstallTime;
        }

        /**
         * Sets default values only and leaves bitField0 untouched, so the has methods still report
         * these fields as absent.
         */
        private void initFields() {
            messageId = "";
            packageName = "";
            appName = "";
            versionCode = 0;
            versionName = "";
            isSystem = false;
            iconUrl = "";
            size = 0L;
            firstInstallTime = 0L;
        }

        /**
         * Holds -1 when not yet checked, 0 when a required field is missing, and 1 when the
         * message is complete.
         */
        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasMessageId()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasPackageName()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * by() runs first so that the size is cached before writing. Fields go out in number order
         * 1 to 9, but only those whose presence bit is set, and the unknown fields are written
         * last.
         */
        @Override
        public void a(com.a.a.g output)
                throws IOException {
            by();
            if (((bitField0 & 0x00000001) == 0x00000001)) {
                output.a(1, getMessageIdBytes());
            }
            if (((bitField0 & 0x00000002) == 0x00000002)) {
                output.a(2, getPackageNameBytes());
            }
            if (((bitField0 & 0x00000004) == 0x00000004)) {
                output.a(3, getAppNameBytes());
            }
            if (((bitField0 & 0x00000008) == 0x00000008)) {
                output.d(4, versionCode);
            }
            if (((bitField0 & 0x00000010) == 0x00000010)) {
                output.a(5, getVersionNameBytes());
            }
            if (((bitField0 & 0x00000020) == 0x00000020)) {
                output.b(6, isSystem);
            }
            if (((bitField0 & 0x00000040) == 0x00000040)) {
                output.a(7, getIconUrlBytes());
            }
            if (((bitField0 & 0x00000080) == 0x00000080)) {
                output.b(8, size);
            }
            if (((bitField0 & 0x00000100) == 0x00000100)) {
                output.b(9, firstInstallTime);
            }
            dk().a(output);
        }

        /**
         * Left at -1 until by() first runs. The presence bits and values are set only while the
         * object is built, and the getters' String/byte swaps do not change the encoded bytes, so
         * the cached value stays valid.
         */
        private int memoizedSerializedSize = -1;

        @Override
        public int by() {
            // This local shadows the size field, which is why the field-8 branch below reads
            // this.size.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0 & 0x00000001) == 0x00000001)) {
                size += com.a.a.g
                        .c(1, getMessageIdBytes());
            }
            if (((bitField0 & 0x00000002) == 0x00000002)) {
                size += com.a.a.g
                        .c(2, getPackageNameBytes());
            }
            if (((bitField0 & 0x00000004) == 0x00000004)) {
                size += com.a.a.g
                        .c(3, getAppNameBytes());
            }
            if (((bitField0 & 0x00000008) == 0x00000008)) {
                size += com.a.a.g
                        .h(4, versionCode);
            }
            if (((bitField0 & 0x00000010) == 0x00000010)) {
                size += com.a.a.g
                        .c(5, getVersionNameBytes());
            }
            if (((bitField0 & 0x00000020) == 0x00000020)) {
                size += com.a.a.g
                        .c(6, isSystem);
            }
            if (((bitField0 & 0x00000040) == 0x00000040)) {
                size += com.a.a.g
                        .c(7, getIconUrlBytes());
            }
            if (((bitField0 & 0x00000080) == 0x00000080)) {
                size += com.a.a.g
                        .e(8, this.size);
            }
            if (((bitField0 & 0x00000100) == 0x00000100)) {
                size += com.a.a.g
                        .e(9, firstInstallTime);
            }
            size += dk().by();
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        public static AppInfo.Builder newBuilder() {
            return Builder.create();
        }

        public AppInfo.Builder createBuilder() {
            return newBuilder();
        }

        /**
         * Only the fields present in prototype are copied, so absent fields keep the builder's
         * defaults and clear bits.
         */
        public static AppInfo.Builder newBuilderFrom(AppInfo prototype) {
            return newBuilder().mergeAppInfo(prototype);
        }

        public AppInfo.Builder toBuilder() {
            return newBuilderFrom(this);
        }

        protected Builder createBuilderWithParent(n.b_2 parent) {
            return new AppInfo.Builder(parent);
        }

        /**
         * Mutable counterpart of AppInfo with the same fields and the same presence-bit layout;
         * buildPartial hands its state over to a new AppInfo.
         */
        public static final class Builder extends n.a_2
                implements AppInfoOrBuilder {

            private int bitField0;
            private Object messageId = "";
            private Object packageName = "";
            private Object appName = "";
            private int versionCode;
            private Object versionName = "";
            private boolean isSystem;
            private Object iconUrl = "";
            private long size;
            private long firstInstallTime;

            /**
             * These overrides map the base types' methods onto the typed ones here: copies go to
             * copyBuilder, stream input to a(input, registry), message merges to a(other), dY and
             * ea to buildPartial, and dZ and eb to build.
             */
            @Override
            public com.a.a.b_2.a_2 b(com.a.a.f input, com.a.a.l extensionRegistry) throws IOException {
                return a(input, extensionRegistry);
            }

            @Override
            public com.a.a.a_2.a_3 bA() {
                return copyBuilder();
            }

            @Override
            public com.a.a.b_2.a_2 bB() {
                return copyBuilder();
            }

            @Override
            public w.a_2 c(w other) {
                return a(other);
            }

            @Override
            public x.a_2 c(com.a.a.f input, com.a.a.l extensionRegistry) throws IOException {
                return a(input, extensionRegistry);
            }

            @Override
            public w dD() {
                return getDefaultInstanceForType();
            }

            @Override
            public n.a_2 dX() {
                return copyBuilder();
            }

            @Override
            public w dY() {
                return buildPartial();
            }

            @Override
            public w dZ() {
                return build();
            }

            @Override
            public x ea() {
                return buildPartial();
            }

            @Override
            public x eb() {
                return build();
            }

            @Override
            protected n.g dl() {
                return AppInfoProto.fieldAccessorTable
                        .a(AppInfo.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(n.b_2 parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (AppInfo.uk) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Takes a snapshot of the current state with buildPartial and merges it into a fresh
             * builder, so fields present in the source stay present and absent ones stay at their
             * defaults.
             */
            public Builder copyBuilder() {
                return create().mergeAppInfo(buildPartial());
            }

            @Override
            public com.a.a.i.a_2
            dH() {
                return AppInfoProto.descriptor;
            }

            public AppInfo getDefaultInstanceForType() {
                return AppInfo.getDefaultInstance();
            }

            /**
             * Unlike buildPartial, this checks the required fields. For example, a builder with
             * only messageId set throws b(result) here, while buildPartial returns a message whose
             * hasPackageName is false.
             */
            public AppInfo build() {
                AppInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw b(result);
                }
                return result;
            }

            /**
             * Every value is copied whether or not its bit is set, and the bits are copied one by
             * one, so the result has exactly the builder's presence layout. String fields pass
             * their stored String or byte form over by reference.
             */
            public AppInfo buildPartial() {
                AppInfo result = new AppInfo(this);
                int from_bitField0_ = bitField0;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.messageId = messageId;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.packageName = packageName;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.appName = appName;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.versionCode = versionCode;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.versionName = versionName;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.isSystem = isSystem;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.iconUrl = iconUrl;
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                result.size = size;
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                result.firstInstallTime = firstInstallTime;
                result.bitField0 = to_bitField0_;
                lm();
                return result;
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                return copyBuilder();
            }

            /**
             * An AppInfo goes to the typed field-by-field merge; any other message is handed to
             * super.a.
             */
            @Override
            public Builder a(w other) {
                if (other instanceof AppInfo) {
                    return mergeAppInfo((AppInfo) other);
                } else {
                    super.a(other);
                    return this;
                }
            }

            /**
             * The default instance has no presence bits, so it returns at once. Only fields
             * present in other overwrite this builder and set its bit; for example, a builder
             * holding packageName "a" merged with an AppInfo that has only appName "b" ends with
             * both. String fields copy the stored form without converting it, scalar fields go
             * through their setters, and other's dk() is passed to f last.
             */
            public Builder mergeAppInfo(AppInfo other) {
                if (other == AppInfo.getDefaultInstance()) return this;
                if (other.hasMessageId()) {
                    bitField0 |= 0x00000001;
                    messageId = other.messageId;
                    onChanged();
                }
                if (other.hasPackageName()) {
                    bitField0 |= 0x00000002;
                    packageName = other.packageName;
                    onChanged();
                }
                if (other.hasAppName()) {
                    bitField0 |= 0x00000004;
                    appName = other.appName;
                    onChanged();
                }
                if (other.hasVersionCode()) {
                    setVersionCode(other.getVersionCode());
                }
                if (other.hasVersionName()) {
                    bitField0 |= 0x00000010;
                    versionName = other.versionName;
                    onChanged();
                }
                if (other.hasIsSystem()) {
                    setIsSystem(other.getIsSystem());
                }
                if (other.hasIconUrl()) {
                    bitField0 |= 0x00000040;
                    iconUrl = other.iconUrl;
                    onChanged();
                }
                if (other.hasSize()) {
                    setSize(other.getSize());
                }
                if (other.hasFirstInstallTime()) {
                    setFirstInstallTime(other.getFirstInstallTime());
                }
                f(other.dk());
                return this;
            }

            /**
             * Same required-field rule as AppInfo, but it is not cached, because a builder's
             * fields keep changing.
             */
            @Override
            public final boolean isInitialized() {
                if (!hasMessageId()) {

                    return false;
                }
                if (!hasPackageName()) {

                    return false;
                }
                return true;
            }

            /**
             * When parsing fails, the partial message taken from the exception is still merged in
             * the finally block before q is thrown again, so the builder keeps every field read
             * before the failure.
             */
            @Override
            public Builder a(
                    com.a.a.f input,
                    com.a.a.l extensionRegistry)
                    throws IOException {
                AppInfo parsedMessage = null;
                try {
                    parsedMessage = PARSER.e(input, extensionRegistry);
                } catch (q e) {
                    parsedMessage = (AppInfo) e.ly();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeAppInfo(parsedMessage);
                    }
                }
                return this;
            }

            public boolean hasMessageId() {
                return ((bitField0 & 0x00000001) == 0x00000001);
            }

            public boolean hasPackageName() {
                return ((bitField0 & 0x00000002) == 0x00000002);
            }

            /**
             * The presence bit is set even when value equals the default. For example,
             * setVersionCode(0) makes hasVersionCode true, and a(output) then writes field 4 with
             * the value 0.
             */
            public Builder setVersionCode(int value) {
                bitField0 |= 0x00000008;
                versionCode = value;
                onChanged();
                return this;
            }

            /**
             * As with setVersionCode, this marks the field present for any value, false included.
             */
            public Builder setIsSystem(boolean value) {
                bitField0 |= 0x00000020;
                isSystem = value;
                onChanged();
                return this;
            }

            /**
             * Marks field 8 present even for 0L, so that it is written out.
             */
            public Builder setSize(long value) {
                bitField0 |= 0x00000080;
                size = value;
                onChanged();
                return this;
            }

            /**
             * Marks field 9 present for any value, including 0L.
             */
            public Builder setFirstInstallTime(long value) {
                bitField0 |= 0x00000100;
                firstInstallTime = value;
                onChanged();
                return this;
            }
        }


    }


}
