/*
 * Defines a Binder IPC contract for a playback service, together with both ends of its wire
 * protocol. A client turns an IBinder into this interface with Stub.asInterface. In the same
 * process it gets the service object itself; otherwise it gets a Proxy that writes the interface
 * token and the arguments into a Parcel and calls transact with a numeric code. On the service
 * side, Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * abstract method a concrete subclass supplies, then writes a no-exception marker followed by any
 * result. Stub and Proxy share the TRANSACTION_ constants and the descriptor string, so a code,
 * argument order or argument type changed on one side must change on the other.
 */
package com.wellelor.happyboy.service;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.wellelor.happyboy.util.ChannelSubItem;

import java.util.List;

/**
 * Methods that declare RemoteException pass transport failures through the Proxy to the caller.
 * The Proxy implements every other method so that it prints the failure and returns 0, false, null
 * or nothing.
 */
public interface PlayBackService2 extends IInterface{
    /**
     * The duration travels as a raw long; this layer applies no unit or range, so the caller gets
     * whatever the service's getDuration returned.
     */
    long getDuration() throws RemoteException;
    /**
     * The local title is its own transaction (0x12) with the same layout as the other title
     * getters: no arguments, one string in the reply.
     */
    String getLocalTrackTitle() throws RemoteException;
    /**
     * Returned through writeString and readString, so a null title survives the round trip as null
     * rather than becoming an empty string.
     */
    String getTrackTitle() throws RemoteException;
    String getCurrentTitle() throws RemoteException;
    /**
     * Declared without RemoteException: the Proxy catches a transport failure, prints its stack
     * trace and returns null, so null comes back both for a failed call and for a service that
     * returns no artist.
     */
    String getArtistName();
    /**
     * A boolean is carried as an int, 1 for true and 0 for false, and the Proxy treats any nonzero
     * int as true.
     */
    boolean isPlaying() throws RemoteException;
    /**
     * getCurrentTrackId (0x1A) and getTrackId (0x16) are separate transactions with the same long
     * reply; this layer does not relate the two values.
     */
    long getCurrentTrackId() throws RemoteException;
    /**
     * The reply array is rebuilt with createLongArray, so a null array written by the service
     * arrives as null and an empty one as a zero-length array.
     */
    long[] getQueue() throws RemoteException;
    /**
     * When the call throws, the Proxy prints the exception and returns 0, the same value an empty
     * queue reports.
     */
    int getQueueCount();
    /**
     * Returns 0 when the call throws, after printing the stack trace.
     */
    long getTrackId();
    /**
     * Sends the id array followed by the int, and onTransact reads them back in that order under
     * code 3. setQueue uses the same layout under its own code 0x17.
     */
    void setQueueIds(long[] mediaIds, int adapterPosition) throws RemoteException;
    /**
     * Each ChannelSubItem is flattened with writeTypedList and rebuilt on the service side with
     * ChannelSubItem.CREATOR, so that type must stay Parcelable with a matching CREATOR. A
     * RemoteException is printed and swallowed by the Proxy.
     */
    void setChannelList(List<ChannelSubItem> channelSubItems, int index);
    /**
     * Sent under TRANSACTION_openList with the arguments in the order list, int, long.
     */
    void openList(List<ChannelSubItem> channelSubItems, int position, long rollingSpeed) throws RemoteException;
    /**
     * A single string argument; a null path is carried across as null.
     */
    void openFile(String path) throws RemoteException;
    /**
     * Because the Uri may be null, the Proxy writes either a 1 flag followed by the flattened Uri
     * or a lone 0. onTransact builds a Uri only when the flag is nonzero.
     */
    void openUri(Uri uri) throws RemoteException;
    /**
     * The float is sent as it is, with no clamping in this layer; getPlaybackSpeed brings the
     * service's value back with readFloat.
     */
    void setPlaybackSpeed(float speed) throws RemoteException;
    float getPlaybackSpeed() throws RemoteException;
    /**
     * Takes and returns nothing, so the reply holds only the exception marker. The Proxy prints
     * and swallows a failure.
     */
    void clearQueue();
    /**
     * The JSON getters return opaque strings; nothing in this layer parses or validates them.
     */
    String getCurrentAlbumJson() throws RemoteException;
    String getPlayListJson() throws RemoteException;
    boolean isOnline() throws RemoteException;
    /**
     * The JSON is sent as a plain string, possibly null, and handed to the service unparsed.
     */
    void setCollectionJson(String collectionJson) throws RemoteException;

    /**
     * Stops playback.
     */
    void stop();

    /**
     * Pauses playback.
     */
    void pause() throws RemoteException;

    /**
     * Starts or resumes playback.
     */
    void play() throws RemoteException;

    /**
     * Changes to the previous track.
     */
    void previous() throws RemoteException;

    /**
     * Changes to the next track.
     */
    void next() throws RemoteException;

    /**
     * Returns the path of the currently loaded track.
     */
    String getPath() throws RemoteException;

    /**
     * Returns the current playback position.
     */
    long position() throws RemoteException;

    /**
     * Returns 0 when the call throws; otherwise returns the service's long, read after the
     * exception marker.
     */
    long getBufferPosition();

    /**
     * Moves the item at index from to index to.
     */
    int moveQueueItem(int from, int to);

    /**
     * The float volume is not range-checked here. A failed call is printed and ignored, so the
     * caller gets no sign of whether it took effect.
     */
    void setVolume(float vol);

    /**
     * Returns the audio session ID.
     */
    int getAudioSessionId();

    /**
     * Seeks to the given position of the current track.
     */
    long seek(long whereto) throws RemoteException;

    /**
     * sets the queue to a given list of Song IDs
     */
    void setQueue(long[] list, int position);

    /**
     * Removes the queue item for the given ID
     */
    void removeQueueItem(long mediaId);

    /**
     * Sets the start position used for the next file played.
     */
    void setStartPosition(long pos);

    /**
     * Determines if the item with the given ID is queued
     */
    boolean isQueued(long mediaId);

    /**
     * Returns the position of the current track in the queue.
     */
    int getQueueIndex() throws RemoteException;

    /**
     * Gets the position of the item with the given ID.
     */
    int getIndexById(long mediaId);

    /**
     * Encoded like the other booleans, as an int that the Proxy compares against 0.
     */
    boolean isRadio() throws RemoteException;

    /**
     * The repeat mode is an int passed through untouched; its meaning belongs to the service
     * implementation.
     */
    int getRepeatMode() throws RemoteException;


    /**
     * Returns whether a channel or stream player (type 1 or 2) is selected.
     */
    boolean isChannelOrStreamPlayer() throws RemoteException;

    /**
     * Sends no argument and reads no value, so a caller that needs the new mode must call
     * getRepeatMode afterwards.
     */
    void cycleRepeatMode() throws RemoteException;

    /**
     * Service-side base class. A concrete service extends it and implements the interface methods,
     * so that incoming transactions arriving at onTransact reach those implementations.
     */
    abstract class Stub extends Binder implements PlayBackService2 {

        /**
         * The interface token. attachInterface registers it, and every onTransact branch calls
         * enforceInterface against it, which throws SecurityException on a mismatch. The string
         * each Proxy method writes with writeInterfaceToken must therefore match it character for
         * character.
         */
        private static final String DESCRIPTOR ="com.wellelor.happyboy.service.IPlayBackService";
        /**
         * Transaction codes shared by Stub and Proxy. They run from 1, the value of
         * FIRST_CALL_TRANSACTION, up to 0x2C with no gaps or repeats, and both sides must agree on
         * every number.
         */
        static final int TRANSACTION_getDuration = 0x0000000d;
        static final int TRANSACTION_getLocalTrackTitle = 0x00000012;
        static final int TRANSACTION_isPlaying = 0x00000007;
        static final int TRANSACTION_getTrackTitle = 0x00000011;
        static final int TRANSACTION_getArtistName = 0x00000013;
        static final int TRANSACTION_getCurrentTitle = 0x00000015;
        static final int TRANSACTION_getCurrentTrackId = 0x0000001A;
        static final int TRANSACTION_getQueue = 0x00000018;
        static final int TRANSACTION_getQueueCount = 0x0000001D;
        static final int TRANSACTION_getTrackId = 0x00000016;
        static final int TRANSACTION_setQueueIds = 0x00000003;
        static final int TRANSACTION_setChannelList = 0x00000004;
        /**
         * clearQueue holds the highest code, 0x2C. A new transaction needs an unused value, a
         * matching case in onTransact and a Proxy method that sends it.
         */
        static final int TRANSACTION_clearQueue = 0x0000002C;
        static final int TRANSACTION_stop = 0x00000008;
        static final int TRANSACTION_pause = 0x00000009;
        static final int TRANSACTION_play = 0x0000000a;
        static final int TRANSACTION_previous = 0x0000000b;
        static final int TRANSACTION_next = 0x0000000c;
        static final int TRANSACTION_getPath = 0x00000019;
        static final int TRANSACTION_position = 0x0000000e;
        static final int TRANSACTION_setVolume = 0x0000000f;
        static final int TRANSACTION_getBufferPosition = 0x00000014;
        static final int TRANSACTION_getAudioSessionId = 0x0000001E;
        static final int TRANSACTION_getPlayListJson = 0x0000002A;
        static final int TRANSACTION_getIndexById = 0x0000001C;
        static final int TRANSACTION_moveQueueItem = 0x0000001B;
        static final int TRANSACTION_isOnline = 0x00000023;
        static final int TRANSACTION_getCurrentAlbumJson = 0x00000029;
        static final int TRANSACTION_setPlaybackSpeed = 0x00000027;
        static final int TRANSACTION_getPlaybackSpeed = 0x00000028;
        static final int TRANSACTION_setCollectionJson = 0x0000002B;
        static final int TRANSACTION_seek = 0x00000010;
        static final int TRANSACTION_cycleRepeatMode = 0x00000025;
        static final int TRANSACTION_openUri = 0x00000002;
        static final int TRANSACTION_openList = 0x00000005;
        static final int TRANSACTION_openFile = 0x00000001;
        static final int TRANSACTION_setStartPosition = 0x00000020;
        static final int TRANSACTION_setQueue = 0x00000017;
        static final int TRANSACTION_getQueueIndex = 0x00000006;
        static final int TRANSACTION_isQueued = 0x00000021;
        static final int TRANSACTION_isRadio = 0x00000024;
        static final int TRANSACTION_getRepeatMode = 0x00000026;
        static final int TRANSACTION_isChannelOrStreamPlayer = 0x00000022;
        static final int TRANSACTION_removeQueueItem = 0x0000001F;

        /**
         * Registering this object under DESCRIPTOR makes queryLocalInterface on it return the
         * object itself. That is how asInterface skips marshaling for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the fallback Proxy.defaultImpl, which a Proxy uses only when transact returns
         * false; nothing in this file assigns it.
         */
        public static PlayBackService2 getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * A null binder gives null. If the binder is a local object registered under DESCRIPTOR,
         * the caller gets that object and calls run directly with no Parcel; otherwise every call
         * goes through a new Proxy.
         */
        public static PlayBackService2 asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local object registered under the same descriptor that
            // does not implement this interface; such a binder is wrapped in a Proxy instead of
            // being cast.
            if (iface != null && iface instanceof PlayBackService2) {
                return (PlayBackService2) iface;
            }
            // A fresh Proxy is made on each call. It keeps no per-instance state except the
            // binder, so separate instances for one binder behave alike.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // On the service side the Stub is its own binder, whereas Proxy returns the remote
            // binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel out, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered before the
            // switch, without enforceInterface, by writing the same string as DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                out.writeString("com.wellelor.happyboy.service.IPlayBackService");
                return true;
            }
            switch (code) {
                case TRANSACTION_openFile: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String path = parcel.readString();
                    // An exception thrown by the implementation leaves onTransact before
                    // writeNoException runs, so nothing is written to this reply by this branch.
                    this.openFile(path);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_openUri: {
                    parcel.enforceInterface(DESCRIPTOR);
                    Uri uri;
                    // Reads the presence flag the Proxy wrote: nonzero means a flattened Uri
                    // follows, and zero means null with nothing after it.
                    if (parcel.readInt() != 0) {
                        // Uri.CREATOR consumes exactly what Uri.writeToParcel wrote in the Proxy.
                        uri = Uri.CREATOR.createFromParcel(parcel);
                    } else {
                        uri = null;
                    }
                    this.openUri(uri);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_setQueueIds: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // createLongArray reads the length and elements written by writeLongArray, and
                    // the int must be read after it to keep the stream aligned.
                    long[] trackIds = parcel.createLongArray();
                    int adapterPosition;
                    adapterPosition = parcel.readInt();
                    this.setQueueIds(trackIds, adapterPosition);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_setChannelList: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // Rebuilds the list with ChannelSubItem.CREATOR. Reading must end exactly at
                    // the end of the list so that the index read next comes from the right offset.
                    List<ChannelSubItem> channelSubItems = parcel.createTypedArrayList(ChannelSubItem.CREATOR);
                    int index = parcel.readInt();
                    this.setChannelList(channelSubItems, index);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_openList: {
                    parcel.enforceInterface(DESCRIPTOR);
                    List<ChannelSubItem> channelSubItems = parcel.createTypedArrayList(ChannelSubItem.CREATOR);
                    int position = parcel.readInt();
                    // Reading this long before the int would take bytes from the wrong offset and
                    // corrupt both values.
                    long rollingSpeed = parcel.readLong();
                    this.openList(channelSubItems, position, rollingSpeed);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_getQueueIndex: {
                    parcel.enforceInterface(DESCRIPTOR);
                    int queueIndex = getQueueIndex();
                    out.writeNoException();
                    // The result comes after writeNoException because the Proxy calls
                    // readException before reading the value.
                    out.writeInt(queueIndex);
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean playing = this.isPlaying();
                    out.writeNoException();
                    // Booleans go out as 1 or 0 because this protocol writes no boolean type;
                    // every Proxy reader maps nonzero to true.
                    out.writeInt(playing ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // For void calls the reply holds only the no-exception marker.
                    this.stop();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    parcel.enforceInterface(DESCRIPTOR);
                    this.pause();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    parcel.enforceInterface(DESCRIPTOR);
                    this.play();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_previous: {
                    parcel.enforceInterface(DESCRIPTOR);
                    this.previous();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_next: {
                    parcel.enforceInterface(DESCRIPTOR);
                    this.next();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_getDuration: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long duration = getDuration();
                    out.writeNoException();
                    out.writeLong(duration);
                    return true;
                }
                case TRANSACTION_position: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long pos = position();
                    out.writeNoException();
                    out.writeLong(pos);
                    return true;
                }
                case TRANSACTION_setVolume: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // The float is passed on without validation, so any range rules live in the
                    // implementation.
                    float vol = parcel.readFloat();
                    this.setVolume(vol);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_seek: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // The requested position comes in, and the value returned by seek goes back
                    // rather than an echo of the request.
                    long position = parcel.readLong();
                    long newPosition = seek(position);
                    out.writeNoException();
                    out.writeLong(newPosition);
                    return true;
                }
                case TRANSACTION_getTrackTitle: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String title = this.getTrackTitle();
                    out.writeNoException();
                    out.writeString(title);
                    return true;
                }
                case TRANSACTION_getLocalTrackTitle: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String title = this.getLocalTrackTitle();
                    out.writeNoException();
                    out.writeString(title);
                    return true;
                }
                case TRANSACTION_getArtistName: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String artistName = this.getArtistName();
                    out.writeNoException();
                    out.writeString(artistName);
                    return true;
                }
                case TRANSACTION_getBufferPosition: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long bufferPosition = this.getBufferPosition();
                    out.writeNoException();
                    out.writeLong(bufferPosition);
                    return true;
                }
                case TRANSACTION_getCurrentTitle: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String title = this.getCurrentTitle();
                    out.writeNoException();
                    out.writeString(title);
                    return true;
                }
                case TRANSACTION_getTrackId: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long trackId = this.getTrackId();
                    out.writeNoException();
                    out.writeLong(trackId);
                    return true;
                }
                case TRANSACTION_setQueue: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // Same layout as setQueueIds, long array then int, but dispatched to setQueue
                    // under its own code.
                    long[] list = parcel.createLongArray();
                    int position = parcel.readInt();
                    this.setQueue(list, position);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_getQueue: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long[] list = this.getQueue();
                    out.writeNoException();
                    // writeLongArray also handles null by writing a negative length, which the
                    // Proxy's createLongArray turns back into null.
                    out.writeLongArray(list);
                    return true;
                }
                case TRANSACTION_getPath: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String path = this.getPath();
                    out.writeNoException();
                    out.writeString(path);
                    return true;
                }
                case TRANSACTION_getCurrentTrackId: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long trackId = getCurrentTrackId();
                    out.writeNoException();
                    out.writeLong(trackId);
                    return true;
                }
                case TRANSACTION_moveQueueItem: {
                    parcel.enforceInterface(DESCRIPTOR);
                    int from = parcel.readInt();
                    int to = parcel.readInt();
                    // The returned int is forwarded unchanged; what it means is up to the
                    // implementation.
                    int result = this.moveQueueItem(from, to);
                    out.writeNoException();
                    out.writeInt(result);
                    return true;
                }
                case TRANSACTION_getIndexById: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long mediaId = parcel.readLong();
                    int index = getIndexById(mediaId);
                    out.writeNoException();
                    out.writeInt(index);
                    return true;
                }
                case TRANSACTION_getQueueCount: {
                    parcel.enforceInterface(DESCRIPTOR);
                    int count = getQueueCount();
                    out.writeNoException();
                    out.writeInt(count);
                    return true;
                }
                case TRANSACTION_getAudioSessionId: {
                    parcel.enforceInterface(DESCRIPTOR);
                    int audioSessionId = getAudioSessionId();
                    out.writeNoException();
                    out.writeInt(audioSessionId);
                    return true;
                }
                case TRANSACTION_removeQueueItem: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long mediaId = parcel.readLong();
                    this.removeQueueItem(mediaId);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_setStartPosition: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long startPosition = parcel.readLong();
                    this.setStartPosition(startPosition);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_isQueued: {
                    parcel.enforceInterface(DESCRIPTOR);
                    long mediaId = parcel.readLong();
                    boolean queued = isQueued(mediaId);
                    out.writeNoException();
                    out.writeInt(queued ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isChannelOrStreamPlayer: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean channelOrStream = isChannelOrStreamPlayer();
                    out.writeNoException();
                    out.writeInt(channelOrStream ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isOnline: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean online = isOnline();
                    out.writeNoException();
                    out.writeInt(online ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isRadio: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean radio = isRadio();
                    out.writeNoException();
                    out.writeInt(radio ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cycleRepeatMode: {
                    parcel.enforceInterface(DESCRIPTOR);
                    this.cycleRepeatMode();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_getRepeatMode: {
                    parcel.enforceInterface(DESCRIPTOR);

                    final int repeatMode = this.getRepeatMode();
                    out.writeNoException();
                    out.writeInt(repeatMode);
                    return true;
                }
                case TRANSACTION_setPlaybackSpeed: {
                    parcel.enforceInterface(DESCRIPTOR);
                    float speed = parcel.readFloat();
                    setPlaybackSpeed(speed);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlaybackSpeed: {
                    parcel.enforceInterface(DESCRIPTOR);
                    final float speed = getPlaybackSpeed();
                    out.writeNoException();
                    out.writeFloat(speed);
                    return true;
                }
                case TRANSACTION_getCurrentAlbumJson: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String albumJson = getCurrentAlbumJson();
                    out.writeNoException();
                    out.writeString(albumJson);
                    return true;
                }
                case TRANSACTION_getPlayListJson: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String playListJson = getPlayListJson();
                    out.writeNoException();
                    out.writeString(playListJson);
                    return true;
                }
                case TRANSACTION_setCollectionJson: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String collectionJson = parcel.readString();
                    setCollectionJson(collectionJson);
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_clearQueue: {
                    parcel.enforceInterface(DESCRIPTOR);
                    clearQueue();
                    out.writeNoException();
                    return true;
                }
            }
            // Codes not handled by the switch go to Binder.onTransact, which handles the
            // framework's reserved codes and returns false for unknown ones. A Proxy treats that
            // false as its cue to try defaultImpl.
            return super.onTransact(code, parcel, out, flags);
        }


        /**
         * Client-side implementation handed out by asInterface for a remote binder. Each method
         * obtains a request Parcel and a reply Parcel, and writes the token and arguments. It
         * calls transact with flags 0 so the caller blocks until the reply arrives, reads the
         * exception marker and any result, and recycles both Parcels in finally.
         */
        private static class Proxy implements PlayBackService2 {
            /**
             * Fallback used only when transact returns false, meaning the remote side did not
             * handle the code. While it is null, such a call falls through to readException on a
             * reply the service never filled.
             */
            public static PlayBackService2 defaultImpl;
            /**
             * The binder every call is sent through, fixed at construction.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }


            @Override
            public void openFile(String path) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when a return
                // or an exception leaves the try block.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeString(path);
                    // The else branch reads the exception marker. When the fallback runs instead,
                    // the reply is left unread, which matches the early return in the other
                    // methods.
                    if (!this.remote.transact(Stub.TRANSACTION_openFile, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.openFile(path);
                    } else reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openUri(Uri uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    // Writes a 1 flag and the flattened Uri, or a 0 flag alone, matching the check
                    // in onTransact.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(TRANSACTION_openUri, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.openUri(uri);
                        return;
                    }
                    // readException rethrows an exception the service reported in the reply, so a
                    // failure inside the service's openUri surfaces here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setQueueIds(long[] list, int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    // The array goes first and the int second, the order onTransact reads them for
                    // code 3.
                    data.writeLongArray(list);
                    data.writeInt(position);
                    if (!this.remote.transact(TRANSACTION_setQueueIds, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.setQueueIds(list, position);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setChannelList(List<ChannelSubItem> channelSubItems, int index) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    // writeTypedList writes the count and then each item's fields; a null list is
                    // written as a marker that createTypedArrayList turns back into null.
                    data.writeTypedList(channelSubItems);
                    data.writeInt(index);
                    if (!this.remote.transact(TRANSACTION_setChannelList, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.setChannelList(channelSubItems, index);
                        return;
                    }
                    reply.readException();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openList(List<ChannelSubItem> channelSubItems, int position, long rollingSpeed)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    // Write order list, int, long, sent under TRANSACTION_openList.
                    data.writeTypedList(channelSubItems);
                    data.writeInt(position);
                    data.writeLong(rollingSpeed);
                    if (!this.remote.transact(TRANSACTION_openList, data, reply, 0) &&
                            defaultImpl != null) {
                        // The fallback receives the original arguments, not the Parcel, so it does
                        // not need to know the wire format.
                        defaultImpl.openList(channelSubItems, position, rollingSpeed);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getQueueIndex() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    // When the remote side does not handle the code and a fallback exists, the
                    // fallback's answer is returned directly and the reply is never read.
                    if (!this.remote.transact(TRANSACTION_getQueueIndex, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getQueueIndex();
                    }
                    reply.readException();
                    // The int is read only after readException returns, matching the order in
                    // onTransact: writeNoException, then writeInt.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_isPlaying, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.isPlaying();
                    }
                    reply.readException();
                    // Any nonzero int counts as true, matching the 1 or 0 written by onTransact.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    // A RemoteException from transact or readException is printed and swallowed
                    // further down, because the interface's stop declares none.
                    if (!this.remote.transact(TRANSACTION_stop, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.stop();
                        return;
                    } else {
                        reply.readException();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                // pause, play, previous and next send only the token and pass any RemoteException
                // on to the caller.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_pause, data, reply, 0) && defaultImpl !=
                            null) {
                        defaultImpl.pause();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_play, data, reply, 0) && defaultImpl !=
                            null) {
                        defaultImpl.play();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void previous() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_previous, data, reply, 0) && defaultImpl
                            != null) {
                        defaultImpl.previous();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void next() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_next, data, reply, 0) && defaultImpl !=
                            null) {
                        defaultImpl.next();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public long getDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getDuration, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getDuration();
                    }
                    reply.readException();
                    // The long is read after the exception marker; its unit is whatever the
                    // service's getDuration uses.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long position() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_position, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.position();
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getBufferPosition() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getBufferPosition, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getBufferPosition();
                    }
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // Reached only when a RemoteException was caught, so a failed call reports 0 as
                // the buffer position.
                return 0;
            }

            @Override
            public String getArtistName() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getArtistName, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getArtistName();
                    }
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // Reached only after a caught RemoteException; null is also what a service with no
                // artist would send.
                return null;
            }

            @Override
            public long getTrackId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getTrackId, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getTrackId();
                    }
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // Reached only after a caught and printed RemoteException.
                return 0;
            }

            @Override
            public void setVolume(float vol) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeFloat(vol);
                    if (!this.remote.transact(TRANSACTION_setVolume, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.setVolume(vol);
                        return;
                    }
                    reply.readException();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAudioSessionId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getAudioSessionId, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getAudioSessionId();
                    }
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // Returned as the session id only after a RemoteException was caught and printed.
                return 0;
            }

            @Override
            public int getIndexById(long mediaId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeLong(mediaId);
                    if (!this.remote.transact(TRANSACTION_getIndexById, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getIndexById(mediaId);
                    }
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return 0;
            }

            @Override
            public int getQueueCount() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getQueueCount, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getQueueCount();
                    }
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return 0;
            }

            @Override
            public long seek(long whereto) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    // The requested position is written before transact, and the reply's long is
                    // seek's return value.
                    data.writeLong(whereto);
                    if (!this.remote.transact(TRANSACTION_seek, data, reply, 0) && defaultImpl !=
                            null) {
                        return defaultImpl.seek(whereto);
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setQueue(long[] list, int position) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeLongArray(list);
                    data.writeInt(position);
                    if (!this.remote.transact(TRANSACTION_setQueue, data, reply, 0) && defaultImpl !=
                            null) {
                        defaultImpl.setQueue(list, position);
                        return;
                    }
                    reply.readException();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long[] getQueue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getQueue, data, reply, 0) && defaultImpl !=
                            null) {
                        return defaultImpl.getQueue();
                    }
                    reply.readException();
                    // createLongArray allocates a fresh array on this side of the call, holding
                    // the values the service wrote.
                    return reply.createLongArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getPath, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getPath();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeQueueItem(long mediaId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeLong(mediaId);
                    if (!this.remote.transact(TRANSACTION_removeQueueItem, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.removeQueueItem(mediaId);
                        return;
                    }
                    reply.readException();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setStartPosition(long pos) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeLong(pos);
                    if (!this.remote.transact(TRANSACTION_setStartPosition, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.setStartPosition(pos);
                        return;
                    }
                    reply.readException();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isQueued(long mediaId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeLong(mediaId);
                    if (!this.remote.transact(TRANSACTION_isQueued, data, reply, 0) && defaultImpl !=
                            null) {
                        return defaultImpl.isQueued(mediaId);
                    }
                    reply.readException();
                    // Nonzero means queued; after a caught RemoteException the method falls
                    // through to the false below.
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return false;
            }

            @Override
            public void cycleRepeatMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_cycleRepeatMode, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.cycleRepeatMode();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearQueue() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_clearQueue, data, reply, 0) &&
                            defaultImpl != null) {
                        // Calls through Stub.getDefaultImpl, which returns the same
                        // Proxy.defaultImpl that the condition checked.
                        Stub.getDefaultImpl().clearQueue();
                        return;
                    }
                    reply.readException();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int moveQueueItem(int from, int to) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeInt(from);
                    data.writeInt(to);
                    // from and to are written in that order and read back the same way under code
                    // 0x1B, so swapping them here would move the wrong item.
                    if (!this.remote.transact(TRANSACTION_moveQueueItem, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.moveQueueItem(from, to);
                    }
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // 0 is returned only after a RemoteException was caught and printed.
                return 0;
            }

            @Override
            public boolean isChannelOrStreamPlayer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_isChannelOrStreamPlayer, data, reply, 0) && defaultImpl
                            != null) {
                        return defaultImpl.isChannelOrStreamPlayer();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurrentTrackId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getCurrentTrackId, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getCurrentTrackId();
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRadio() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_isRadio, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.isRadio();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRepeatMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The value is held in a local so that the return comes after the finally block
                // has recycled both Parcels.
                int repeatMode;
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getRepeatMode, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getRepeatMode();
                    }
                    reply.readException();
                    repeatMode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return repeatMode;
            }

            @Override
            public void setPlaybackSpeed(float speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    data.writeFloat(speed);
                    if (!this.remote.transact(TRANSACTION_setPlaybackSpeed, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.setPlaybackSpeed(speed);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float getPlaybackSpeed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getPlaybackSpeed, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getPlaybackSpeed();
                    }
                    reply.readException();
                    // readFloat mirrors the writeFloat in onTransact; reading any other width
                    // would misread the reply.
                    return reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOnline() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_isOnline, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.isOnline();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLocalTrackTitle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getLocalTrackTitle, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getLocalTrackTitle();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void setCollectionJson(String collectionJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    // A null JSON string is carried across as null, and the service receives it
                    // unparsed.
                    data.writeString(collectionJson);
                    if (!this.remote.transact(TRANSACTION_setCollectionJson, data, reply, 0) &&
                            defaultImpl != null) {
                        defaultImpl.setCollectionJson(collectionJson);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentAlbumJson() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getCurrentAlbumJson, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getCurrentAlbumJson();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPlayListJson() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getPlayListJson, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getPlayListJson();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getTrackTitle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getTrackTitle, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getTrackTitle();
                    }
                    reply.readException();
                    // The title getters pass RemoteException on to the caller, unlike
                    // getArtistName, which returns null on failure.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentTitle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellelor.happyboy.service.IPlayBackService");
                    if (!this.remote.transact(TRANSACTION_getCurrentTitle, data, reply, 0) &&
                            defaultImpl != null) {
                        return defaultImpl.getCurrentTitle();
                    }
                    reply.readException();
                    // Same reply layout as getTrackTitle but under code 0x15; a null title arrives
                    // as null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
