/*
 * Defines a two-field message, messageId and resourceRate, that is read from an input stream,
 * assembled through a mutable Builder and written back out with the same field numbers. Parsing
 * fills a presence bit mask and String-or-bytes slots, and passes any other tag on with an
 * unknown-fields builder. Both fields are required, so isInitialized, and with it Builder.build,
 * fails unless both presence bits are set. The dl and dH methods read fieldAccessors and assigner,
 * which the outer class's static initializer fills in on first use.
 */
package com.netty.client.appinfo;

import com.a.a.ab;
import com.a.a.ak;
import com.a.a.e;
import com.a.a.f;
import com.a.a.g;
import com.a.a.k;
import com.a.a.l;
import com.a.a.n;
import com.a.a.q;
import com.a.a.w;
import com.a.a.x;
import com.a.a.z;

import java.io.IOException;
import java.io.ObjectStreamException;

public final class ResourceRateProto {

    /**
     * Marker for types that expose this message's fields; it adds no members beyond z.
     */
    public interface ResourceRateMessageOrBuilder extends z {
    }

    public static final class ResourceRateMessage extends n implements ResourceRateMessageOrBuilder {
        /**
         * Shared parser: both e and parsePartial go through the parsing constructor, so a failure
         * mid-stream still carries a partly read message.
         */
        public static ab<ResourceRateMessage> parser = new com.a.a.c_2() {
            @Override
            public Object e(f input, l extensionRegistry) throws q {
                return parsePartial(input, extensionRegistry);
            }

            public ResourceRateMessage parsePartial(f input, l extensionRegistry) throws q {
                return new ResourceRateMessage(input, extensionRegistry);
            }
        };
        /**
         * Shared empty instance with both fields set to the empty string and no presence bits;
         * Builder.mergeFrom skips it by identity.
         */
        private static final ResourceRateMessage defaultInstance;
        private static final long serialVersionUID = 0;
        /**
         * Presence mask: bit 1 marks messageId as set and bit 2 marks resourceRate, so a value of
         * 3 means both are present and isInitialized can succeed.
         */
        private int bitField;
        /**
         * Cached result of isInitialized: -1 not yet checked, 0 false, 1 true.
         */
        private byte memoizedIsInitialized;
        /**
         * Cached result of by(); -1 means it has not been computed yet.
         */
        private int memoizedSerializedSize;
        /**
         * Holds either a String or an e; the getters below swap between the two forms and keep
         * whichever one they produced.
         */
        private Object messageId;
        /**
         * Filled from the tags the parser does not recognise and written after the known fields.
         */
        private final ak unknownFields;
        private Object resourceRate;

        /**
         * Used only for the default instance; it skips initFields, which the static block then
         * calls separately.
         */
        private ResourceRateMessage(boolean noInit) {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = ak.mq();
        }

        /**
         * Called by Builder.buildPartial, which then copies the field values and the presence mask
         * into the new message.
         */
        private ResourceRateMessage(n.a_2<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = builder.dk();
        }

        /**
         * Reads tags until tag 0 or until a() returns false, filling the fields and the presence
         * mask as it goes.
         */
        private ResourceRateMessage(f input, l extensionRegistry) throws q {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            initFields();
            ak.a_2 unknownFieldsBuilder = ak.mp();
            boolean done = false;
            try {
                while (!done) {
                    // A tag packs the field number times 8 plus the wire type, so 10 is field 1
                    // and 18 is field 2, both with type 2.
                    int tag = input.bP();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            // Stored as bytes; getMessageIdBytes later returns them unchanged.
                            e bytes = input.bY();
                            this.bitField |= 1;
                            this.messageId = bytes;
                            break;
                        }
                        case 18: {
                            // Kept undecoded until getResourceRate first asks for the String form.
                            e bytes = input.bY();
                            this.bitField |= 2;
                            this.resourceRate = bytes;
                            break;
                        }
                        default:
                            // Any other tag is passed to a() along with unknownFieldsBuilder; a
                            // false result ends the loop.
                            if (!a(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (q ex) {
                // Both failure paths rethrow as q after passing this partly read message to g();
                // the Builder's mergeFromCodedStream merges whatever ex.ly() returns.
                throw ex.g(this);
            } catch (IOException ex) {
                throw new q(ex.getMessage()).g(this);
            } finally {
                // Runs on success and failure alike, so the final unknownFields field is assigned
                // on every exit path.
                this.unknownFields = unknownFieldsBuilder.mw();
                ll();
            }
        }

        @Override
        protected w.a_2 b(n.b_2 b_) {
            return createBuilder(b_);
        }

        @Override
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        @Override
        public w.a_2 dB() {
            return newBuilderForType();
        }

        @Override
        public x.a_2 dC() {
            return toBuilder();
        }

        @Override
        public w dD() {
            return getDefaultInstanceForType();
        }

        public static ResourceRateMessage getDefaultInstance() {
            return defaultInstance;
        }

        public ResourceRateMessage getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public final ak dk() {
            return this.unknownFields;
        }

        @Override
        protected n.g dl() {
            return ResourceRateProto.fieldAccessors.a(ResourceRateMessage.class, Builder.class);
        }

        @Override
        public ab<ResourceRateMessage> dm() {
            return parser;
        }

        public boolean hasMessageId() {
            return (this.bitField & 1) == 1;
        }

        /**
         * A stored String is converted with e.C once and the bytes replace it, so later calls and
         * serialization reuse those bytes.
         */
        public e getMessageIdBytes() {
            Object obj = this.messageId;
            if (obj instanceof String) {
                e b = e.C((String) obj);
                this.messageId = b;
                return b;
            }
            return (e) obj;
        }

        public boolean hasResourceRate() {
            return (this.bitField & 2) == 2;
        }

        /**
         * Returns the String form, decoding stored bytes with bH().
         */
        public String getResourceRate() {
            Object obj = this.resourceRate;
            if (obj instanceof String) {
                return (String) obj;
            }
            e bs = (e) obj;
            String s = bs.bH();
            // The decoded String replaces the bytes only when bJ() is true; otherwise the bytes
            // stay and every call decodes them again.
            if (bs.bJ()) {
                this.resourceRate = s;
            }
            return s;
        }

        /**
         * Mirror of getResourceRate, so calls to the two getters can switch the stored form back
         * and forth.
         */
        public e getResourceRateBytes() {
            Object obj = this.resourceRate;
            if (obj instanceof String) {
                e b = e.C((String) obj);
                this.resourceRate = b;
                return b;
            }
            return (e) obj;
        }

        /**
         * Empty-string defaults; whether a field is present is tracked by bitField, not by these
         * values.
         */
        private void initFields() {
            this.messageId = "";
            this.resourceRate = "";
        }

        /**
         * The result is memoized both ways: for example, a message missing resourceRate stores 0,
         * and every later call returns false without checking again.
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
            if (!hasMessageId()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasResourceRate()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        /**
         * by() is called first so the size is cached before writing; present fields go out in
         * field-number order, followed by the unknown fields.
         */
        @Override
        public void a(g output) throws IOException {
            by();
            if ((this.bitField & 1) == 1) {
                output.a(1, getMessageIdBytes());
            }
            if ((this.bitField & 2) == 2) {
                output.a(2, getResourceRateBytes());
            }
            dk().a(output);
        }

        /**
         * Sums the encoded sizes of the present fields plus the unknown fields and caches the
         * total; for example, with only messageId set the result is g.c(1, bytes) plus the unknown
         * fields' size.
         */
        @Override
        public int by() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if ((this.bitField & 1) == 1) {
                size2 = 0 + g.c(1, getMessageIdBytes());
            }
            if ((this.bitField & 2) == 2) {
                size2 += g.c(2, getResourceRateBytes());
            }
            int size3 = size2 + dk().by();
            this.memoizedSerializedSize = size3;
            return size3;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the fields the prototype marks as present, plus its unknown fields.
         */
        public static Builder newBuilderFrom(ResourceRateMessage prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilderFrom(this);
        }

        protected Builder createBuilder(n.b_2 parent) {
            return new Builder(parent);
        }

        static {
            // Built with the noInit constructor, so initFields must be called here to give both
            // fields their empty-string defaults.
            defaultInstance = new ResourceRateMessage(true);
            defaultInstance.initFields();
        }

        /**
         * Mutable counterpart with its own presence mask and String-or-bytes slots; build enforces
         * the two required fields and buildPartial does not.
         */
        public static final class Builder extends n.a_2 implements ResourceRateMessageOrBuilder {
            private int bitField;
            private Object messageId;
            private Object resourceRate;

            @Override
            protected n.g dl() {
                return ResourceRateProto.fieldAccessors.a(ResourceRateMessage.class, Builder.class);
            }

            private Builder() {
                this.messageId = "";
                this.resourceRate = "";
                maybeForceBuilderInitialization();
            }

            private Builder(n.b_2 parent) {
                super(parent);
                this.messageId = "";
                this.resourceRate = "";
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean useFieldBuilders = ResourceRateMessage.uk;
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Copies by building a partial message and merging it into a fresh builder, so the
             * presence bits carry over.
             */
            public Builder cloneBuilder() {
                return create().mergeFrom(buildPartial());
            }

            @Override
            public com.a.a.i.a_2 dH() {
                return ResourceRateProto.assigner;
            }

            public ResourceRateMessage getDefaultInstanceForType() {
                return ResourceRateMessage.getDefaultInstance();
            }

            /**
             * Throws whatever b(result) returns when either required field is missing.
             */
            public ResourceRateMessage build() {
                ResourceRateMessage result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw b(result);
            }

            public ResourceRateMessage buildPartial() {
                // Starts at 1 and drops to 0 when messageId is unset, then gains bit 2 for
                // resourceRate; for example, a builder mask of 2 gives a result mask of 2.
                int bitField = 1;
                ResourceRateMessage result = new ResourceRateMessage(this);
                int bitField2 = this.bitField;
                if ((bitField2 & 1) != 1) {
                    bitField = 0;
                }
                // Values are copied whatever the mask says, so an unset field still carries the
                // builder's empty-string default.
                result.messageId = this.messageId;
                if ((bitField2 & 2) == 2) {
                    bitField |= 2;
                }
                result.resourceRate = this.resourceRate;
                result.bitField = bitField;
                lm();
                return result;
            }

            /**
             * Messages of the same type take the field-by-field path; any other w goes to super.a.
             */
            public Builder mergeFromMessage(w other) {
                if (other instanceof ResourceRateMessage) {
                    return mergeFrom((ResourceRateMessage) other);
                }
                super.a(other);
                return this;
            }

            public Builder mergeFrom(ResourceRateMessage other) {
                // Identity check: merging the default instance changes nothing.
                if (other != ResourceRateMessage.getDefaultInstance()) {
                    if (other.hasMessageId()) {
                        this.bitField |= 1;
                        // Copies the stored object as it is, String or bytes, and sets the
                        // presence bit; a later merge overwrites earlier values.
                        this.messageId = other.messageId;
                        onChanged();
                    }
                    if (other.hasResourceRate()) {
                        this.bitField |= 2;
                        this.resourceRate = other.resourceRate;
                        onChanged();
                    }
                    f(other.dk());
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                // Checks presence bits only, so an empty string counts as set when its bit is on.
                return hasMessageId() && hasResourceRate();
            }

            /**
             * Parses a whole message and merges it; on q, the finally block still merges the
             * partial message cast from ex.ly() before the exception propagates.
             */
            public Builder mergeFromCodedStream(f input, l extensionRegistry) throws IOException {
                ResourceRateMessage parsedMessage = null;
                try {
                    parsedMessage = ResourceRateMessage.parser.e(input, extensionRegistry);
                } catch (q ex) {
                    parsedMessage = (ResourceRateMessage) ex.ly();
                    throw ex;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public boolean hasMessageId() {
                return (this.bitField & 1) == 1;
            }

            public boolean hasResourceRate() {
                return (this.bitField & 2) == 2;
            }

            @Override
            public w.a_2 c(w other) {
                return mergeFromMessage(other);
            }

            @Override
            public x.a_2 c(f input, l extensionRegistry) throws IOException {
                return mergeFromCodedStream(input, extensionRegistry);
            }

            @Override
            public com.a.a.b_2.a_2 b(f input, l extensionRegistry) throws IOException {
                return mergeFromCodedStream(input, extensionRegistry);
            }

            @Override
            public com.a.a.a_2.a_3 a(f input, l extensionRegistry) throws IOException {
                return mergeFromCodedStream(input, extensionRegistry);
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                return cloneBuilder();
            }

            @Override
            public com.a.a.b_2.a_2 bB() {
                return cloneBuilder();
            }

            @Override
            public com.a.a.a_2.a_3 bA() {
                return cloneBuilder();
            }

            @Override
            public w dD() {
                return getDefaultInstanceForType();
            }

            @Override
            public x eb() {
                return build();
            }

            @Override
            public x ea() {
                return buildPartial();
            }

            @Override
            public w dZ() {
                return build();
            }

            @Override
            public w dY() {
                return buildPartial();
            }

            @Override
            public n.a_2 dX() {
                return cloneBuilder();
            }

            @Override
            public com.a.a.a_2.a_3 a(w other) {
                return mergeFromMessage(other);
            }
        }
    }

    public static com.a.a.i.g getDescriptor() {
        return descriptor;
    }

    /**
     * Set to null first, by textual order, and then filled by the callback in the static block
     * below.
     */
    private static com.a.a.i.g descriptor = null;
    /**
     * The descriptor's first message type, taken in the static block.
     */
    private static final com.a.a.i.a_2 assigner;
    /**
     * Accessor table linking the two field names to the message and Builder classes; both dl()
     * methods return entries from it.
     */
    private static n.g fieldAccessors;

    // Builds the file descriptor, then caches the message type and its field accessors.
    static {
        String[] descriptorData = {""};
        // Callback that stores the root it receives into descriptor and returns null.
        com.a.a.i.g.a_2 descriptorAssigner = new com.a.a.i.g.a_2() {
            @Override
            public k b(com.a.a.i.g root) {
                descriptor = root;
                return null;
            }
        };
        com.a.a.i.g.a(descriptorData, new com.a.a.i.g[0], descriptorAssigner);
        // Relies on the callback having set descriptor during the call above.
        assigner = (com.a.a.i.a_2) getDescriptor().kP().get(0);
        // Field names listed in field-number order, matching tags 1 and 2.
        fieldAccessors = new n.g(assigner, new String[]{"MessageId", "ResourceRate"});
    }
}
