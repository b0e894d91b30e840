/*
 * Keeps the local view of one conference room: its attenders keyed by user id, merged room
 * attributes and a subtitle configuration. Inbound packets enter through dispatch, which picks a
 * handler by command number. Handlers parse the payload with MsgBuffer, update attender status or
 * identity bits, and re-encode the fields for callback.sendMessage or for sendMessageWithSize to
 * destination 0, 1 or 2. Outbound requests are built by the request and send methods and leave
 * through sendCommandBytes to callback.onSendData. The callback field is shared by all paths and
 * reset() clears it, so handlers check it before sending and mostly answer errNotFind once it is
 * gone.
 */
package com.wh2007.conf.impl;

import app.device.MsgBuffer;
import app.device.TimeUtil;
import app.net.protocol.PacketReader;

import com.wh2007.base.log.WHLog;
import com.wh2007.conf.inter.IConfRoomCallback;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.include.model.Attender;
import com.wh2007.include.model.RoomAttr;
import com.wh2007.include.model.SubtitleConfig;
import com.wh2007.include.model.SysCmdInfo;
import com.wh2007.include.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import com.wh2007.include.WHError;

/**
 * Attender state lives in two bit sets on Attender. Status bits: 2 is set when audio opens, 4
 * while an audio open waits, 32 on a name change and 64 on an opened share. Identity bits 1, 2 and
 * 4 are toggled by room events, state packets and role packets.
 */
public class ConfRoomHandler {
    /**
     * Only merged into, by the constructor and by applyRoomInfo, and never reassigned, so the
     * instance held here stays the same for the handler's life.
     */
    private RoomAttr roomInfo = new RoomAttr();
    /**
     * Keyed by the attender's user id. Filled by putAttender on joins and snapshots, replaced in
     * place for snapshot updates, and emptied by removeAttender after a leave has been announced.
     */
    private Map<Long, Attender> attenders = new HashMap<>();
    /**
     * Set in the constructor and cleared by reset(); every outbound message goes through it.
     */
    private IConfRoomCallback callback;

    /**
     * 房间扩展配置
     */
    private SubtitleConfig roomExtra = new SubtitleConfig();

    /**
     * Merges rooms into the handler's own RoomAttr before checking l, so a null callback fails
     * with NullPointerException only after that merge.
     */
    ConfRoomHandler(RoomAttr rooms, IConfRoomCallback l) {
        this.roomInfo.mergeFrom(rooms);
        this.callback = l;
        if (l == null) {
            throw new NullPointerException("IConfRoomCallback can't be null !");
        }
    }

    /*
        c ---> s
        cTransfer     : '@'
        SessionID  : usersid
        Command    : command signal
        packs  : packs
     */
    private int notifyAttenderFlags(PacketReader pack, short topic, byte[] packs, int readblock) {
        int ret = 0;
        if (null == callback) {
            ret = WHError.errNotFind;
        } else {
            // Reads attender id, target id, status flag and stream id in that order, then reissues
            // them as 45276 with the stream id moved to the front; pack and topic take no part.
            MsgBuffer buf = new MsgBuffer(packs, readblock, true);
            long attendrid = buf.readLong();

            long targetattendrid = buf.readLong();

            boolean bStatus = buf.readBool();

            short streamID = buf.readShort();

            // The output carries the same four fields as the input, so a buffer of readblock bytes
            // holds them when the payload is just these fields.
            byte[] cmds = new byte[readblock];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeShort(streamID);
            buf2.writeLong(attendrid);
            buf2.writeLong(targetattendrid);
            buf2.writeBool(bStatus);

            this.callback.sendMessage(45276, buf2.getPosition(), cmds);
        }

        return ret;
    }

    /**
     * Command 316: after the leading int come a source id, a target id and a stream id;
     * onAudioOpened turns the target id into a user id with TimeUtil.getUserId. Because bStatus is
     * false, a zero stream id sends 45217 to destination 0 and sets status bit 2, while the
     * errWaiting stream id sets bit 4 instead. Its result is ignored, and the same fields are
     * forwarded as 45217 with the stream id first.
     */
    private int handleAudioOn(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        // Skips the leading int; in packets this class builds itself, that slot carries the room
        // id.
        buf.readInt();

        /* get source user id */
        long userid = buf.readLong();

        /* get target user id */
        long targetuserid = buf.readLong();

        /* get stream id */
        short streamid = buf.readShort();

        this.onAudioOpened(userid, targetuserid, false, streamid);

        if (null != callback) {
            byte[] cmds = new byte[128];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeShort(streamid);
            buf2.writeLong(userid);
            buf2.writeLong(targetuserid);
            this.callback.sendMessage(45217, buf2.getPosition(), cmds);
        }

        return 0;
    }

    /**
     * Command 337, with the same layout as the audio packets. For stream id 0, onShareOpened sends
     * 45240 to destination 1 and sets status bit 64 when that send returns 0. The result is
     * discarded and 0 returned.
     */
    private int handleShareOn(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        /* get source user id */
        long userid = buf.readLong();

        /* get target user id */
        long targetuserid = buf.readLong();

        /* get stream id */
        short streamid = buf.readShort();

        onShareOpened(userid, targetuserid, streamid);

        return 0;
    }

    /**
     * Command 367 carries only a target id and a stream id. markAttenderRole adds identity bit 4
     * when the stream id is 0. The ack is then reported as 45280 in the role-change layout
     * (source, target, status, stream), with the target used as source and status true.
     */
    private int handleVideoAck(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        /* get target user id */
        long targetuserid = buf.readLong();

        /* get stream id */
        short streamid = buf.readShort();

        markAttenderRole(streamid, targetuserid, null);

        if (null != callback) {
            byte[] cmds = new byte[128];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeLong(targetuserid);
            buf2.writeLong(targetuserid);
            buf2.writeBool(true);
            buf2.writeShort(streamid);
            this.callback.sendMessage(45280, buf2.getPosition(), cmds);
        }

        return 0;
    }

    /*
        s ---> c:
        compressed list of attenders, current user and extra room configuration
    */
    private int handleRoomSnapshot(short usersid, short mnCMD, byte[] ptr, int st) {
        // Needs the callback for the local user id used in the diff below, so it returns before
        // any parsing.
        if (null == callback) {
            return WHError.errNotFind;
        }

        MsgBuffer view = new MsgBuffer(ptr, st, true);

        view.readInt();

        // Defaults for a packet without a compressed body: no current user and an empty list.
        long curUserId = 0;
        String curUserIP = "";
        ArrayList<Attender> curUserList = new ArrayList<>();
        // Set when inflation fails. It keeps the diff below from treating missing attenders as
        // lost, since the list may then be incomplete.
        boolean inflateFailed = false;

        // Layout: leading int, then an int num giving the inflated size, then a zlib stream up to
        // st. With st of 4 or less, or num of 0 or below, the list stays empty.
        if (null != ptr && st > 4) {
            int num = view.readInt();
            if (num > 0) {
                byte[] data = new byte[0];

                Inflater decomp = new Inflater();
                int position = view.getPosition();
                // Feeds everything from the current read position to st into the Inflater, so any
                // bytes after the compressed stream go in as well.
                decomp.setInput(ptr, position, st - position);
                int value = 0;
                try {
                    // the output grows with the inflated data, up to the announced size
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Chunks are at most 8192 bytes, and each inflate call asks for no more than
                    // what is left of num, so output stops at num bytes even if the stream holds
                    // more. Example: num 20000 gives reads of 8192, 8192 and 3616.
                    byte[] chunk = new byte[Math.min(num, 8192)];
                    int produced = 0;
                    while (produced < num && !decomp.finished()) {
                        int n = decomp.inflate(chunk, 0, Math.min(chunk.length, num - produced));
                        // inflate also returns 0 when a preset dictionary is needed, and that case
                        // counts as a failure the same way.
                        if (n <= 0) {
                            // input ran out before the stream ended: truncated data
                            inflateFailed = !decomp.finished();
                            break;
                        }
                        out.write(chunk, 0, n);
                        produced += n;
                    }
                    data = out.toByteArray();
                    // Bytes produced before a failure are kept, so a truncated stream is still
                    // parsed as far as it goes.
                    value = produced;
                } catch (DataFormatException e) {
                    e.printStackTrace();
                    inflateFailed = true;
                } finally {
                    // end() releases the Inflater's native memory on success and on exception
                    // alike.
                    decomp.end();
                }

                if (value > 0) {
                    MsgBuffer help = new MsgBuffer(data, value, true);

                    // Inflated body: a varint count, that many attenders, the current user id, its
                    // IP string, then an optional room configuration that takes the rest.
                    int avaiable = help.readVarint();
                    for (int i = 0; i < avaiable; i++) {
                        Attender userinfo = new Attender();
                        help.readFrom(userinfo);
                        curUserList.add(userinfo);
                    }

                    curUserId = help.readLong();
                    curUserIP = help.readString(false);

                    // the rest of the data is the room configuration
                    int len = help.remaining();
                    // len minus what remains after reading is the encoded size of the
                    // configuration. Example: 40 bytes left and 30 consumed pass 30, and
                    // sendExtraInfo then allocates 32.
                    if (len > 0) {
                        roomExtra.reset();

                        help.readFrom(roomExtra);

                        this.sendExtraInfo(roomExtra, len - help.remaining());
                    }
                }
            }
        }

        // Both scans finish before any message is sent or any entry changes. The removals in
        // handleUserFlag and the inserts in putAttender therefore happen after iteration over the
        // map is over.
        ArrayList<Attender> lostatts = new ArrayList<>();
        ArrayList<Attender> newatts = new ArrayList<>();
        ArrayList<Attender> updateatts = new ArrayList<>();

        // known attenders missing from the new list
        Iterator<Map.Entry<Long, Attender>> it = this.attenders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Attender> enter = it.next();
            if (enter == null) {
                it.remove();
                continue;
            }
            boolean found = false;

            Attender item = enter.getValue();

            Attender current;
            // Linear search for each known attender, so this scan costs known × listed
            // comparisons.
            for (int i = 0; i < curUserList.size(); i++) {
                current = curUserList.get(i);
                if ((item.getUserId() == current.getUserId())) {
                    found = true;
                    break;
                }
            }

            // An attender missing from the list counts as lost only when inflation did not fail
            // and it is not the local user. Example: known {7, 9, local 3} and list {9} lose only
            // 7. With an empty or absent body and no failure, every known attender except the
            // local one is lost.
            if (!found && !inflateFailed && item.getUserId() != this.callback.getLocalUserId()) {
                lostatts.add(item);
            }
        }

        // split the new list into new and already known attenders
        for (int j = 0; j < curUserList.size(); j++) {
            Attender item = curUserList.get(j);
            boolean found = false;
            {
                Attender current = item;
                {
                    // Starts a fresh pass over the map for each listed attender; found is set when
                    // a known entry has the same user id.
                    it = this.attenders.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Long, Attender> enter = it.next();
                        if (enter == null) {
                            it.remove();
                            continue;
                        }
                        current = enter.getValue();
                        if ((item.getUserId() == current.getUserId())) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            // Unknown ids become joins and known ids become updates; the local user can land among
            // the updates and is skipped there.
            if (!found) {
                newatts.add(item);
            } else {
                updateatts.add(item);
            }
        }

        // Each lost attender becomes a removal packet (room id, user id, errNotconnected as the
        // command). It is fed to handleUserFlag, the same path a server removal takes, with
        // session id -1, source type '\0' and port 0.
        for (int i = 0; i < lostatts.size(); i++) {
            Attender item = lostatts.get(i);
            byte[] cmds = new byte[64];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeInt(this.roomInfo.getRoomId());
            buf2.writeLong(item.getUserId());
            buf2.writeShort(WHError.errNotconnected);
            this.handleUserFlag((short) -1, '\0', (short) 0, cmds, buf2.getPosition(), false);
        }

        // Joins store the attender and announce it as 45202.
        for (int j = 0; j < newatts.size(); j++) {
            Attender user = newatts.get(j);
            this.handleAttenderJoinedCopy(user);
        }

        for (int j = 0; j < updateatts.size(); j++) {
            Attender user = updateatts.get(j);
            // Skips the local user and any id no longer in the map, so only remote attenders get
            // close notifications from this block.
            Attender item = this.getAttender(user.getUserId());
            if ((user.getUserId() == this.callback.getLocalUserId()) || null == item) {
                continue;
            }
            // itemBack keeps the previous flags. The map entry is then replaced by the snapshot's
            // attender, so the status changes below act on the new object.
            Attender itemBack = new Attender(item);
            this.attenders.put(user.getUserId(), user);

            // Each flag pair fires only when a bit goes from set to cleared. When bit 2 clears,
            // onAudioClosed with media id (user, 0, 0) and stream 0 sends 45218 to destination 0
            // and clears bits 4 and 2 on the new entry.
            boolean itembool = itemBack.hasStatus(2);
            boolean userbool = user.hasStatus(2);

            if (itembool && !userbool) {
                this.onAudioClosed(user.getUserId(), TimeUtil.makeMediaId(user.getUserId(), (byte) 0, (byte) 0), true, (short) 0);
            }

            itembool = itemBack.hasStatus(32);
            userbool = user.hasStatus(32);

            long mediaid = TimeUtil.makeMediaId(user.getUserId(), (byte) 0, (byte) 1);
            long userid = user.getUserId();

            // When bit 32 clears, restoreName with media id (user, 0, 1) sends 45236 to
            // destination 0. The same change is then reported as 45236, led by a zero stream id.
            if (itembool && !userbool) {
                this.restoreName(userid, mediaid, (short) 0);

                byte[] cmds2 = new byte[128];
                MsgBuffer buf2 = new MsgBuffer(cmds2, cmds2.length, false);
                buf2.writeShort((short) 0);
                buf2.writeLong(userid);
                buf2.writeLong(mediaid);
                this.callback.sendMessage(45236, buf2.getPosition(), cmds2);
            }

            itembool = itemBack.hasStatus(64);
            userbool = user.hasStatus(64);

            // When bit 64 clears, 45241 goes to destination 1 directly with media id (user, 3, 0),
            // without passing through onShareClosed and its status update.
            if (itembool && !userbool) {
                byte[] cmds2 = new byte[64];
                MsgBuffer buf2 = new MsgBuffer(cmds2, cmds2.length, false);
                buf2.writeLong(user.getUserId());
                buf2.writeLong(TimeUtil.makeMediaId(user.getUserId(), (byte) 3, (byte) 0));
                this.callback.sendMessageWithSize(1, 45241, cmds2, buf2.getPosition());
            }

            // Every remaining update is broadcast as 45205, even when no flag changed.
            this.broadcastAttender(user);
        }

        // With a current user in the body, 45276 (the layout notifyAttenderFlags uses) reports it
        // as its own target with status true, and 45277 carries its IP. Otherwise 45276 reports
        // ids 0 and status false.
        if (0L != curUserId) {
            {
                byte[] ptrTemp = new byte[1024];
                MsgBuffer bufTemp = new MsgBuffer(ptrTemp, ptrTemp.length, false);
                bufTemp.writeShort((short) 0);
                bufTemp.writeLong(curUserId);
                bufTemp.writeLong(curUserId);
                bufTemp.writeBool(true);
                this.callback.sendMessage(45276, bufTemp.getPosition(), ptrTemp);
            }

            {
                byte[] ptrTemp = new byte[8192];
                MsgBuffer bufTemp = new MsgBuffer(ptrTemp, ptrTemp.length, false);
                bufTemp.writeShort((short) 0);
                bufTemp.writeLong(curUserId);
                bufTemp.writeString(curUserIP, false);
                this.callback.sendMessage(45277, bufTemp.getPosition(), ptrTemp);
            }
        } else {
            {
                byte[] ptrTemp = new byte[1024];
                MsgBuffer bufTemp = new MsgBuffer(ptrTemp, ptrTemp.length, false);
                bufTemp.writeShort((short) 0);
                bufTemp.writeLong(0L);
                bufTemp.writeLong(0L);
                bufTemp.writeBool(false);
                this.callback.sendMessage(45276, bufTemp.getPosition(), ptrTemp);
            }
        }

        // 45305 with only a zero short follows any configuration sent by sendExtraInfo above, and
        // 45203 closes the snapshot. Both go out whether or not the body parsed.
        byte[] opensTmp = new byte[8192];
        MsgBuffer bufTemp = new MsgBuffer(opensTmp, opensTmp.length, false);
        bufTemp.writeShort((short) 0);
        this.callback.sendMessage(45305, bufTemp.getPosition(), opensTmp);

        byte[] opensTmp2 = new byte[32];
        MsgBuffer bufTemp2 = new MsgBuffer(opensTmp2, opensTmp2.length, false);
        bufTemp2.writeShort((short) 0);
        this.callback.sendMessage(45203, bufTemp2.getPosition(), opensTmp2);

        return 0;
    }

    /**
     * Command 340, mirroring handleShareOn. For stream id 0, onShareClosed sends 45241 to
     * destination 1 and clears status bit 64 when that send returns 0.
     */
    private int handleShareOff(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        /* get source user id */
        long userid = buf.readLong();

        /* get target user id */
        long targetuserid = buf.readLong();

        /* get stream id */
        short streamid = buf.readShort();

        onShareClosed(userid, targetuserid, streamid);

        return 0;
    }

    /**
     * Command 375: reads one short after the leading int and forwards it as 45503.
     */
    private int handleTokenQuery(short usersid, short mnCMD, byte[] ptr, int st) {
        int ret = 0;
        if (null == callback) {
            ret = WHError.errNotFind;
        } else {
            MsgBuffer buf = new MsgBuffer(ptr, st, true);
            buf.readInt();
            short sourceuserid = buf.readShort();

            byte[] cmds = new byte[64];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeShort(sourceuserid);
            this.callback.sendMessage(45503, buf2.getPosition(), cmds);
        }

        return ret;
    }

    /**
     * Command 9005: reads two longs and a short and passes them to onVideoRefuse, which sends
     * 45904 to destination 2 and to the callback. Its errFailed result is dropped and 0 returned.
     */
    private int handleVideoStop(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        /* get source user id */
        long attenderid = buf.readLong();

        /* get target user id */
        long channel = buf.readLong();

        /* get stream id */
        short mediaid = buf.readShort();

        this.onVideoRefuse(attenderid, channel, mediaid);

        return 0;
    }

    /**
     * Command 9007: the body is a run of records. Each holds a leading int, a long, the user
     * serial, two strings, max and online longs and a flag. Records are parsed until nothing
     * remains, and the whole packet is then forwarded unchanged as 45908.
     */
    private int handleBatchUpdate(short usersid, short mnCMD, byte[] ptr, int st) {
        if (null == callback) {
            return WHError.errNotFind;
        }
        long rmid = this.callback.getLocalUserId();
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        while (buf.remaining() > 0) {
            int startpos = buf.getPosition();

            buf.readInt();
            buf.readLong();

            long userserialno = buf.readLong();

            buf.readString(false);
            buf.readString(false);

            long max = buf.readLong();

            long online = buf.readLong();

            buf.readBool();
            // length of the current record
            int index = buf.getPosition() - startpos;

            // Only records whose serial maps to the local user and whose online count is below max
            // are passed on. Example: max 100 with online 40 is forwarded; online 100 is not.
            long areaid = TimeUtil.getUserId(userserialno);
            if (areaid == rmid && online < max) {
                // The copy gets a trailing zero short because forwardToRoom reads one after the
                // record fields; the 9000 passed as command is not read there.
                byte[] cmds = new byte[index + 2];
                MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
                buf2.writeSlice(ptr, startpos, index);
                buf2.writeShort((short) 0);

                forwardToRoom(usersid, (short) 9000, cmds, buf2.getPosition());
            }
        }
        this.callback.sendMessage(45908, st, ptr);

        return 0;
    }

    /*
        c ---> s
        #				Data Source			Serial no
        #				Data Target 		Serial no
        #				Target Name
        #				Source Name
        #				*					Max Size
        #				*					Cur Size
        #				*					BROADCAST
     */
    private int forwardToRoom(short attenderName, short mnCMD, byte[] ptr, int st) {
        // Parses the full record, trailing short included, before checking the callback. The
        // parsed values are discarded, and the original bytes go to destination 2 as 45901.
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        buf.readLong();
        buf.readLong();

        // dst string
        buf.readString(false);

        // src string
        buf.readString(false);

        // max file size
        buf.readLong();

        // current file size
        buf.readLong();

        // broadcast or not
        buf.readBool();

        buf.readShort();

        if (null == callback) {
            return WHError.errNotFind;
        }

        this.callback.sendMessageWithSize(2, 45901, ptr, st);

        return 0;
    }

    /**
     * Command 343: after the leading int come a stream id, an attender id and a payload size. The
     * payload moves on only when the size field equals the bytes left. Example: st 40 leaves 22
     * bytes after the 18-byte header, so size must be 22.
     */
    private int handleVoiceData(short usersid, short mnCMD, byte[] ptr, int st) {
        int ret = 0;
        if (st >= 2) {
            MsgBuffer buf = new MsgBuffer(ptr, st, true);
            buf.readInt();

            /* get stream id */
            short streamid = buf.readShort();

            /* get source user */
            long attenderid = buf.readLong();

            int size = buf.readInt();

            /* the count of realy buffer */
            int count = st - buf.getPosition();
            if (count == size) {
                // pData stays null for an empty payload.
                byte[] pData = null;
                if (count > 0) {
                    pData = new byte[count];
                    System.arraycopy(ptr, buf.getPosition(), pData, 0, count);
                }

                // A request session is needed to route the payload. releaseRequestSession runs
                // whenever a callback exists, even if no session was returned.
                PacketReader pack = null;
                if (null != callback) {
                    pack = callback.getRequestSession(usersid);
                }
                if (null != pack) {
                    notifyAttenderFlagsWithData(pack, streamid, attenderid, pData, count);
                }

                if (null != callback) {
                    callback.releaseRequestSession(usersid);
                }
            }
        }
        return ret;
    }

    /**
     * Command 357: source serial, target serial, stream id and status. For stream id 0,
     * updateAttenderFlag sets or clears identity bit 4 on the target. The fields then go out as
     * 45280 in the order handleVideoAck also uses.
     */
    private int handleRoleChange(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();
        /* get source user id */
        long serialno = buf.readLong();

        /* get target user id */
        long targetserialno = buf.readLong();

        /* get stream id */
        short streamid = buf.readShort();

        /* get status */
        boolean bStatus = buf.readBool();

        this.updateAttenderFlag(streamid, serialno, targetserialno, bStatus);

        if (null != callback) {
            byte[] cmds = new byte[128];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeLong(serialno);
            buf2.writeLong(targetserialno);
            buf2.writeBool(bStatus);
            buf2.writeShort(streamid);
            this.callback.sendMessage(45280, buf2.getPosition(), cmds);
        }

        return 0;
    }

    /**
     * Command 307: the session for usersid supplies the channel id, connection type and connection
     * index for the leave messages. Without a session, nothing is removed.
     */
    private int handleAttenderRemoved(short usersid, short mnCMD, byte[] ptr, int st) {
        PacketReader pack = null;
        if (null != callback) {
            pack = callback.getRequestSession(usersid);
        }
        if (null != pack) {
            this.handleUserFlag(pack.getChannelId(), pack.getConnType(), pack.getConnIndex(), ptr, st, false);
        }
        if (null != callback) {
            callback.releaseRequestSession(usersid);
        }

        return 0;
    }

    /**
     * 转发其它命令
     *
     * @return 执行结果
     */
    private int relayUnknown(short usersid, short mnCMD, byte[] ptr, int st) {
        // Returns errUnhandledcmd whether or not the command fell in a relay range, so dispatch
        // reports every unlisted command as unhandled. Example: 5123 goes to destination 1, and
        // 4000 is dropped.
        if (null == callback) {
            return WHError.errNotFind;
        }

        // the command range selects the target of the relay
        if (3000 <= mnCMD && mnCMD <= 3999) {
            this.callback.sendMessageWithSize(0, mnCMD, ptr, st);
        } else if (5000 <= mnCMD && mnCMD <= 5999) {
            this.callback.sendMessageWithSize(1, mnCMD, ptr, st);
        } else if (9051 <= mnCMD && mnCMD <= 9100) {
            this.callback.sendMessageWithSize(2, mnCMD, ptr, st);
        }

        return WHError.errUnhandledcmd;
    }

    /**
     * Command 322: reads a skipped long, a media id and a stream id; the session token stands for
     * the requester.
     */
    private int handleVideoQuery(short usersid, short mnCMD, byte[] ptr, int st) {
        PacketReader pack = null;
        if (null != callback) {
            pack = callback.getRequestSession(usersid);
        }
        if (null != pack) {
            MsgBuffer help = new MsgBuffer(ptr, st, true);
            help.readInt();

            help.readLong();

            long mediaid = help.readLong();

            /* get stream id */
            short streamid = help.readShort();

            long userid = TimeUtil.getUserId(mediaid);
            if (userid != this.callback.getLocalUserId()) {
                WHLog.logic("conf", "on query video of user: " + TimeUtil.getUserId(mediaid));
            }

            // Stream id 0 and errSessionExists are treated alike: destination 0 gets 45204 with
            // the session token and the media id.
            if (0 == streamid || WHError.errSessionExists == streamid) {
                long curuserid = pack.getToken();
                byte[] cmds2 = new byte[128];
                MsgBuffer buf2 = new MsgBuffer(cmds2, cmds2.length, false);
                buf2.writeLong(curuserid);
                buf2.writeLong(mediaid);
                if (userid != this.callback.getLocalUserId()) {
                    WHLog.logic("conf", "on query video of user: " + TimeUtil.getUserId(mediaid) + " and deliver to media manager");
                }
                this.callback.sendMessageWithSize(0, 45204, cmds2, buf2.getPosition());
            }

            // The reply is 45211 when the media id belongs to the token's user and 45204
            // otherwise; both carry the media id and stream id.
            int cmd2 = pack.getToken() == TimeUtil.getUserId(mediaid) ? 45211 : 45204;

            byte[] cmds = new byte[128];
            MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
            buf.writeLong(mediaid);
            buf.writeShort(streamid);
            this.callback.sendMessage(cmd2, buf.getPosition(), cmds);
        }

        if (null != callback) {
            callback.releaseRequestSession(usersid);
        }

        return 0;
    }

    /**
     * Command 328: a stream id, a user id, a flag and a counted list of target ids come first.
     * Only the bytes after the list are kept, placed behind a new header of user id and stream id,
     * and forwarded as 65000.
     */
    private int handleUserTrans(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        short streamid = buf.readShort();
        long userid = buf.readLong();
        buf.readBool();

        // skip the list of target users
        int count = buf.readInt();
        for (int i = 0; i < count; i++) {
            buf.readLong();
        }

        if (null != callback) {
            byte[] cmds = new byte[65531];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeLong(userid);
            buf2.writeShort(streamid);
            if (st - buf.getPosition() > 0) {
                System.arraycopy(ptr, buf.getPosition(), cmds, buf2.getPosition(), st - buf.getPosition());
            }
            // Length is the header plus the copied bytes. Example: st 100 with parsing ending at
            // 35 copies 65 bytes after a 10-byte header, for 75.
            this.callback.sendMessage(65000, st - buf.getPosition() + buf2.getPosition(), cmds);
        }

        return 0;
    }

    /**
     * Command 325, also run locally by releaseVideo: a skipped long, a media id and an optional
     * auto flag.
     */
    private int handleVideoRelease(short usersid, short mnCMD, byte[] ptr, int st) {
        if (null == callback) {
            return 0;
        }

        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        buf.readLong();

        long roomuserid = buf.readLong();

        boolean bauto = false;
        // A packet without the trailing flag counts as not automatic.
        if (buf.remaining() >= 1) {
            bauto = buf.readBool();
        }

        long curuserid = TimeUtil.getUserId(roomuserid);
        if (curuserid != this.callback.getLocalUserId()) {
            WHLog.logic("conf", "on release video of user: " + TimeUtil.getUserId(roomuserid));
        }

        long userid = TimeUtil.getUserId(roomuserid);

        byte[] cmds = new byte[128];
        MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
        buf2.writeLong(userid);
        buf2.writeLong(roomuserid);
        if (curuserid != this.callback.getLocalUserId()) {
            WHLog.logic("conf", "on release video of user: " + TimeUtil.getUserId(roomuserid) + " and deliver to media manager");
        }
        // Destination 0 gets the user id and media id; the callback gets the same plus the auto
        // flag. Both use 45207.
        this.callback.sendMessageWithSize(0, 45207, cmds, buf2.getPosition());

        byte[] cmds2 = new byte[128];
        MsgBuffer buf3 = new MsgBuffer(cmds2, cmds2.length, false);
        buf3.writeLong(userid);
        buf3.writeLong(roomuserid);
        buf3.writeBool(bauto);
        this.callback.sendMessage(45207, buf3.getPosition(), cmds2);

        return 0;
    }

    /**
     * Command 379: decodes a SysCmdInfo and re-encodes it behind a zero short as 45310. The
     * st-byte buffer fits when the new encoding is no longer than the input's after its 4-byte
     * leading int.
     */
    private int handleRoomInfo(short usersid, short mnCMD, byte[] ptr, int st) {
        if (null == callback) {
            return WHError.errNotFind;
        }
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();
        SysCmdInfo conf = new SysCmdInfo();
        buf.readFrom(conf);
        byte[] cmds = new byte[st];
        MsgBuffer buf3 = new MsgBuffer(cmds, cmds.length, false);
        buf3.writeShort((short) 0);
        buf3.writeTo(conf);
        this.callback.sendMessage(45310, buf3.getPosition(), cmds);

        return 0;
    }

    /**
     * Command 361: a state int and an attender id. The result of setAttenderRole is dropped and 0
     * returned.
     */
    private int handleAttenderState(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer help = new MsgBuffer(ptr, st, true);
        help.readInt();

        int state = help.readInt();
        long attender = help.readLong();
        // 更新用户状态信息
        this.setAttenderRole(state, attender);
        return 0;
    }

    /**
     * Returns the live object that snapshots and updates overwrite.
     */
    SubtitleConfig getRoomExtra() {
        return this.roomExtra;
    }

    RoomAttr getRoomInfo() {
        return this.roomInfo;
    }

    /**
     * roomInfo is assigned once at construction, so the -1 branch does not arise through this
     * class.
     */
    public int getRoomId() {
        RoomAttr roomInfo = this.roomInfo;
        return roomInfo != null ? roomInfo.getRoomId() : -1;
    }

    /**
     * Drops all attenders and room attributes and detaches the callback; roomExtra keeps its
     * contents. Later handler calls see no callback.
     */
    void reset() {
        this.attenders.clear();
        this.roomInfo.reset();
        this.callback = null;
    }

    /**
     * Looks the attender up by TimeUtil.getUserId of the target id. Returns errNotFind without a
     * callback or attender, errFailed for a non-zero stream id, and otherwise the send result. Bit
     * 64 is set only when that result is 0.
     */
    private int onShareOpened(long userid, long targetuserid, short ownsid) {
        int ret = WHError.errNotFind;
        if (null != callback) {
            Attender userinfo = this.getAttender(TimeUtil.getUserId(targetuserid));
            if (null != userinfo) {
                if (ownsid == 0) {
                    byte[] ptr = new byte[64];
                    MsgBuffer buf = new MsgBuffer(ptr, ptr.length, false);
                    buf.writeLong(userid);
                    buf.writeLong(targetuserid);
                    ret = this.callback.sendMessageWithSize(1, 45240, ptr, buf.getPosition());
                } else {
                    ret = WHError.errFailed;
                }
                if (ret == 0) {
                    userinfo.addStatus(64);
                }
            }
        }
        return ret;
    }

    /**
     * Entry point for inbound packets: usersid names the request session and ptr with st is the
     * payload. Listed command numbers go to their handlers and any other to relayUnknown; the
     * handler's code is returned.
     */
    int dispatch(short usersid, short mnCMD, byte[] ptr, int st) {
        int ret;

        switch (mnCMD) {
            case 307:
                ret = this.handleAttenderRemoved(usersid, mnCMD, ptr, st);
                break;
            case 310:
                ret = this.handleAttenderAdd(usersid, mnCMD, ptr, st);
                break;
            case 313:
                ret = this.handleRoomSnapshot(usersid, mnCMD, ptr, st);
                break;
            case 316:
                ret = this.handleAudioOn(usersid, mnCMD, ptr, st);
                break;
            case 319:
                ret = this.handleAudioOff(usersid, mnCMD, ptr, st);
                break;
            case 322:
                ret = this.handleVideoQuery(usersid, mnCMD, ptr, st);
                break;
            case 325:
                ret = this.handleVideoRelease(usersid, mnCMD, ptr, st);
                break;
            case 328:
                ret = this.handleUserTrans(usersid, mnCMD, ptr, st);
                break;
            case 333:
                ret = this.handleNameChange(usersid, mnCMD, ptr, st);
                break;
            case 335:
                ret = this.handleNameRestore(usersid, mnCMD, ptr, st);
                break;
            case 337:
                ret = this.handleShareOn(usersid, mnCMD, ptr, st);
                break;
            case 340:
                ret = this.handleShareOff(usersid, mnCMD, ptr, st);
                break;
            case 343:
                ret = this.handleVoiceData(usersid, mnCMD, ptr, st);
                break;
            case 357:
                ret = this.handleRoleChange(usersid, mnCMD, ptr, st);
                break;
            case 361:
                ret = this.handleAttenderState(usersid, mnCMD, ptr, st);
                break;
            case 367:
                ret = this.handleVideoAck(usersid, mnCMD, ptr, st);
                break;
            case 375:
                ret = this.handleTokenQuery(usersid, mnCMD, ptr, st);
                break;
            case 379:
                ret = this.handleRoomInfo(usersid, mnCMD, ptr, st);
                break;
            case 9001:
                ret = this.forwardToRoom(usersid, mnCMD, ptr, st);
                break;
            case 9005:
                ret = this.handleVideoStop(usersid, mnCMD, ptr, st);
                break;
            case 9007:
                ret = this.handleBatchUpdate(usersid, mnCMD, ptr, st);
                break;
            default:
                ret = this.relayUnknown(usersid, mnCMD, ptr, st);
                break;
        }

        return ret;
    }

    /**
     * Sends command 315 with the room id, the given session id and a media id built from the
     * attender with type bytes 0 and 0. requestAudioOff, requestShareOpen and requestShareClose
     * differ only in the command (318, 336, 339) and, for share, in type byte 3.
     */
    int requestAudioOn(long usersid, long attenderid) {
        long mediaid = TimeUtil.makeMediaId(attenderid, (byte) 0, (byte) 0);

        byte[] cmds = new byte[256];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.getRoomId());
        buf.writeLong(usersid);
        buf.writeLong(mediaid);
        return this.sendCommandBytes('\0', (short) 0, (short) 315, cmds, buf.getPosition(), true);
    }

    /**
     * Command 310: decodes one attender and treats it the same way as a join found in a snapshot.
     */
    private int handleAttenderAdd(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer help = new MsgBuffer(ptr, st, true);
        help.readInt();

        /* get user info */
        Attender userinfo = new Attender();
        help.readFrom(userinfo);

        this.handleAttenderJoinedCopy(userinfo);

        return 0;
    }

    /**
     * Command 335: for stream id 0, restoreName sends 45236 to destination 0 and clears status bit
     * 32 on success. The fields are then reported as 45236 with the stream id first, whatever that
     * result was.
     */
    int handleNameRestore(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        /* get source user id */
        long userid = buf.readLong();

        /* get target user id */
        long targetuserid = buf.readLong();

        /* get stream id */
        short streamid = buf.readShort();

        this.restoreName(userid, targetuserid, streamid);

        if (null != callback) {
            byte[] cmds = new byte[128];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeShort(streamid);
            buf2.writeLong(userid);
            buf2.writeLong(targetuserid);
            this.callback.sendMessage(45236, buf2.getPosition(), cmds);
        }

        return 0;
    }

    /**
     * State 1 adds identity bit 2 and state 2 removes it; any other state returns errDataexception
     * with no message. An unknown attender returns 0, also without a message. Otherwise 45504
     * reports the state and the attender id.
     */
    private int setAttenderRole(int state, long attender) {
        int ret = 0;
        Attender userinfo = this.getAttender(attender);
        if (null != userinfo) {
            if (1 == state) {
                userinfo.addIdentity(2);
            } else {
                if (2 != state) {
                    return WHError.errDataexception;
                }
                userinfo.removeIdentity(2);
            }
            if (null != callback) {
                byte[] cmds = new byte[128];
                MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
                buf.writeInt(state);
                buf.writeLong(attender);
                this.callback.sendMessage(45504, buf.getPosition(), cmds);
            }
        }
        return ret;
    }

    /**
     * Inner command 345: command and status ints applied by updateAttenderFlags. On success,
     * destination 0 and the callback both get 45261 with target, command and status, the callback
     * copy led by a zero short. An unknown target returns errNotFind and sends nothing.
     */
    private int handleAttenderCommand(PacketReader channel, short mnCMD, long targetuserid, byte[] ptr, int st) {
        MsgBuffer pbcs = new MsgBuffer(ptr, st, true);
        int command = pbcs.readInt();
        int status = pbcs.readInt();

        int ret = this.updateAttenderFlags(targetuserid, command, status);

        if (0 == ret) {
            if (null != callback) {
                byte[] cmds = new byte[64];
                MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
                buf.writeLong(targetuserid);
                buf.writeInt(command);
                buf.writeInt(status);
                this.callback.sendMessageWithSize(0, 45261, cmds, buf.getPosition());

                byte[] cmds2 = new byte[128];
                MsgBuffer buf2 = new MsgBuffer(cmds2, cmds2.length, false);
                buf2.writeShort((short) 0);
                buf2.writeLong(targetuserid);
                buf2.writeInt(command);
                buf2.writeInt(status);
                this.callback.sendMessage(45261, buf2.getPosition(), cmds2);
            }
            return 0;
        }

        return ret;
    }

    /**
     * The 18-byte buffer fits two 8-byte longs and a 2-byte short. The same bytes go to
     * destination 2 and to the callback, and this path also returns errFailed.
     */
    private int onVideoRefuse(long attenderid, long targetuserid, short ownsid) {
        if (null == callback) {
            return WHError.errNotFind;
        }

        byte[] ptr = new byte[18];
        MsgBuffer buf = new MsgBuffer(ptr, ptr.length, false);
        buf.writeLong(attenderid);
        buf.writeLong(targetuserid);
        buf.writeShort(ownsid);
        this.callback.sendMessageWithSize(2, 45904, ptr, buf.getPosition());
        this.callback.sendMessage(45904, buf.getPosition(), ptr);
        return WHError.errFailed;
    }

    /**
     * Only the attender rid is changed, and only when mnCMD is 0: status true adds identity bit 4
     * and false removes it. Returns 0 in each case.
     */
    private int updateAttenderFlag(short mnCMD, long serialno, long rid, boolean bStatus) {
        this.getAttender(serialno);

        Attender userinfo = this.getAttender(rid);

        if (null != userinfo && mnCMD == 0) {
            if (bStatus) {
                userinfo.addIdentity(4);
            } else {
                userinfo.removeIdentity(4);
            }
        }

        return 0;
    }

    /**
     * Adds identity bit 4 to rid when mnCMD is 0 and the attender is known; returns 0 either way.
     */
    private int markAttenderRole(short mnCMD, long rid, String name) {
        Attender userinfo = this.getAttender(rid);
        if (null != userinfo && mnCMD == 0) {
            userinfo.addIdentity(4);
        }
        return 0;
    }

    /**
     * Wraps the stored attender in a new AttenderInfo, or returns null for an unknown id.
     */
    public AttenderInfo getAttenderInfo(long rid) {
        Attender users = getAttender(rid);
        return (null != users) ? new AttenderInfo(users) : null;
    }

    /**
     * Inner command 377: the whole payload is a room configuration. It replaces roomExtra and is
     * reported with st as the size for sendExtraInfo's buffer.
     */
    private int handleAttenderUpdate(PacketReader channel, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);

        this.roomExtra.reset();

        buf.readFrom(roomExtra);

        sendExtraInfo(roomExtra, st);

        return 0;
    }

    /**
     * The attender key comes from the event's sex field and user id through TimeUtil.makeUserId,
     * and unknown keys are ignored. When field mask 8 is present, the nickname is updated from
     * getEmail; when 16 is present, identity bit 1 follows the level.
     */
    void onRoomEvent(UserInfo user) {
        long userid = TimeUtil.makeUserId(user.getSex(), user.getUserId());
        Attender cur = this.getAttender(userid);
        if (null != cur) {
            if (!user.isFieldAbsent(8L)) {
                cur.setNickName(user.getEmail());

                if (null != callback) {
                    // A null or empty value falls back to the stored username for the 45506
                    // message to destination 0.
                    String ip = user.getEmail();
                    if (null == ip || ip.isEmpty()) {
                        ip = cur.getUsername();
                    } else {
                        ip = user.getEmail();
                    }

                    // Four bytes per char, plus 16 for the id and the string header.
                    byte[] cmds = new byte[ip.length() * 4 + 16];
                    MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
                    buf.writeLong(userid);
                    buf.writeString(ip, false);
                    this.callback.sendMessageWithSize(0, 45506, cmds, buf.getPosition());
                }
            }

            if (!user.isFieldAbsent(16L)) {
                if (user.getLevel() > 0) {
                    cur.addIdentity(1);
                } else {
                    cur.removeIdentity(1);
                }
            }
        }
    }

    /**
     * Serializes the attender into a 10240-byte buffer and sends it as 45205.
     */
    private int broadcastAttender(Attender userinfo) {
        if (null != callback) {
            byte[] ptr = new byte[10240];
            MsgBuffer buf = new MsgBuffer(ptr, ptr.length, false);
            buf.writeTo(userinfo);

            this.callback.sendMessage(45205, buf.getPosition(), ptr);
        }

        return 0;
    }

    /**
     * Mirror of onShareOpened, using 45241 and clearing bit 64 when the send returns 0.
     */
    private int onShareClosed(long userid, long targetuserid, short ownsid) {
        int ret = WHError.errNotFind;
        if (null != callback) {
            Attender userinfo = this.getAttender(TimeUtil.getUserId(targetuserid));
            if (null != userinfo) {
                if (ownsid == 0) {
                    byte[] ptr = new byte[64];
                    MsgBuffer buf = new MsgBuffer(ptr, ptr.length, false);
                    buf.writeLong(userid);
                    buf.writeLong(targetuserid);
                    ret = this.callback.sendMessageWithSize(1, 45241, ptr, buf.getPosition());
                } else {
                    ret = WHError.errFailed;
                }
                if (ret == 0) {
                    userinfo.removeStatus(64);
                }
            }
        }
        return ret;
    }

    /**
     * Resolves the target through TimeUtil.getUserId(rid). With a callback, stream id 0 also sends
     * 45218 to destination 0; bits 4 and 2 are cleared for any stream id and 0 returned. A missing
     * attender or callback gives errNotFind.
     */
    private int onAudioClosed(long uid, long rid, boolean bStatus, short ownsid) {
        int ret = WHError.errNotFind;

        Attender userinfo = this.getAttender(TimeUtil.getUserId(rid));

        if (null != userinfo) {
            if (null != callback) {
                if (ownsid == 0) {
                    byte[] cmds = new byte[64];
                    MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
                    buf.writeLong(uid);
                    buf.writeLong(rid);
                    this.callback.sendMessageWithSize(0, 45218, cmds, buf.getPosition());
                }

                userinfo.removeStatus(4);
                userinfo.removeStatus(2);

                ret = 0;
            }
        }

        return ret;
    }

    /**
     * Routes by the inner command: 345 to handleAttenderCommand, 347 to notifyAttenderFlags, 377
     * to handleAttenderUpdate. 349 and any other value return errUnhandledcmd.
     */
    private int notifyAttenderFlagsWithData(PacketReader pack, short command, long attenderid, byte[] packs, int readblock) {
        int ret = WHError.errUnhandledcmd;
        if (command != 345) {
            if (command != 347) {
                if (command != 349 && command == 377) {
                    ret = handleAttenderUpdate(pack, command, packs, readblock);
                }
            } else {
                ret = notifyAttenderFlags(pack, command, packs, readblock);
            }
        } else {
            ret = handleAttenderCommand(pack, command, attenderid, packs, readblock);
        }
        return ret;
    }

    /**
     * When field1 is 4194304, the attender's VMask is set to field2. Any other field1 is a status
     * bit, cleared when field2 is 0 and set otherwise; for example, (64, 0) clears bit 64. An
     * unknown target returns errNotFind.
     */
    private int updateAttenderFlags(long targetuserid, int field1, int field2) {
        Attender userinfo = this.getAttender(targetuserid);

        if (null != userinfo) {
            if (4194304 == field1) {
                userinfo.setVMask(field2);
            } else {
                if (field2 == 0) {
                    userinfo.removeStatus(field1);
                } else {
                    userinfo.addStatus(field1);
                }
            }
        } else {
            return WHError.errNotFind;
        }

        return 0;
    }

    int requestAudioOff(long usersid, long attenderid) {
        long mediaid = TimeUtil.makeMediaId(attenderid, (byte) 0, (byte) 0);

        byte[] cmds = new byte[256];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.roomInfo.getRoomId());
        buf.writeLong(usersid);
        buf.writeLong(mediaid);
        return this.sendCommandBytes('\0', (short) 0, (short) 318, cmds, buf.getPosition(), true);
    }

    /**
     * Returns errNotFind when the id is absent, so a second leave for the same id leaves the map
     * unchanged.
     */
    private int removeAttender(long rid) {
        if (this.attenders.containsKey(rid)) {
            this.attenders.remove(rid);
            return 0;
        }
        return WHError.errNotFind;
    }

    int requestShareOpen(long usersid, long attenderid) {
        long mediaid = TimeUtil.makeMediaId(attenderid, (byte) 3, (byte) 0);

        byte[] cmds = new byte[256];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.getRoomId());
        buf.writeLong(usersid);
        buf.writeLong(mediaid);
        return this.sendCommandBytes('\0', (short) 0, (short) 336, cmds, buf.getPosition(), true);
    }

    /**
     * Sends the same 45003 leave record to destinations 0, 1 and 2. The source type is cut to its
     * low byte and sign-extended, so char 200 is written as -56.
     */
    int notifyUserLeave(long attenderid, char sourcetype, short sourceport, short usersid) {
        if (null != callback) {
            byte[] cmds = new byte[128];
            MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
            buf.writeLong(attenderid);
            buf.writeShort((short) (byte) sourcetype);
            buf.writeShort(sourceport);
            buf.writeShort(usersid);
            this.callback.sendMessageWithSize(0, 45003, cmds, buf.getPosition());
            this.callback.sendMessageWithSize(1, 45003, cmds, buf.getPosition());
            this.callback.sendMessageWithSize(2, 45003, cmds, buf.getPosition());
        }
        return 0;
    }

    /**
     * Command 319: onAudioClosed clears bits 4 and 2, and notifies destination 0 for stream id 0.
     * The fields are then reported as 45218 with the stream id first.
     */
    int handleAudioOff(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        /* get source user id */
        long userid = buf.readLong();

        /* get target user id */
        long targetuserid = buf.readLong();

        /* get stream id */
        short streamid = buf.readShort();

        this.onAudioClosed(userid, targetuserid, true, streamid);

        if (null != callback) {
            byte[] cmds = new byte[128];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeShort(streamid);
            buf2.writeLong(userid);
            buf2.writeLong(targetuserid);
            this.callback.sendMessage(45218, buf2.getPosition(), cmds);
        }

        return 0;
    }

    /**
     * Merges into the existing attributes rather than replacing them.
     */
    int applyRoomInfo(long userId, RoomAttr room) {
        this.roomInfo.mergeFrom(room);
        return 0;
    }

    /**
     * Announces a join as 45000 to destinations 0, 1 and 2. The record holds the serial,
     * connection type, connection index and channel id in that order; the attender map is not
     * touched.
     */
    int handleAttenderJoined(PacketReader channel, long serialno) {
        if (null != callback) {
            short src = (short) channel.getConnType();
            short port = channel.getConnIndex();
            short cmd = channel.getChannelId();
            byte[] cmds = new byte[128];
            MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
            buf.writeLong(serialno);
            buf.writeShort(src);
            buf.writeShort(port);
            buf.writeShort(cmd);
            this.callback.sendMessageWithSize(0, 45000, cmds, buf.getPosition());
            this.callback.sendMessageWithSize(1, 45000, cmds, buf.getPosition());
            this.callback.sendMessageWithSize(2, 45000, cmds, buf.getPosition());
        }
        return 0;
    }

    /**
     * Stores the attender, logs the join and sends its serialization as 45202.
     */
    private int handleAttenderJoinedCopy(Attender info) {
        this.putAttender(info.getUserId(), info);

        WHLog.logic("conf", "user: " + info.getUserId() + " joined room");

        if (null != callback) {
            byte[] ptr = new byte[10240];
            MsgBuffer buf = new MsgBuffer(ptr, ptr.length, false);
            buf.writeTo(info);
            this.callback.sendMessage(45202, buf.getPosition(), ptr);
        }

        return 0;
    }

    /**
     * A new id stores new Attender(item); a known id stores item itself. Returns whatever the map
     * now holds.
     */
    private Attender putAttender(long rid, Attender item) {
        Attender user = attenders.containsKey(rid) ? attenders.get(rid) : null;
        if (null == user) {
            user = new Attender(item);
            this.attenders.put(rid, user);
        } else {
            this.attenders.remove(rid);
            this.attenders.put(rid, item);
        }
        return attenders.get(rid);
    }

    /**
     * Builds a fresh list of AttenderInfo wrappers and skips null values.
     */
    ArrayList<AttenderInfo> getAttenderList() {
        ArrayList<AttenderInfo> ret = new ArrayList<>();

        Iterator<Map.Entry<Long, Attender>> iter = this.attenders.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Attender> enter = iter.next();
            if (enter == null) {
                iter.remove();
                continue;
            }
            Attender item = enter.getValue();
            if (item != null) {
                ret.add(new AttenderInfo(item));
            }
        }
        return ret;
    }

    /**
     * len is the encoded configuration size; two more bytes hold the leading zero short of the
     * 45305 message.
     */
    private void sendExtraInfo(SubtitleConfig pack, int len) {
        if (null != callback) {
            byte[] ptr = new byte[len + 2];
            MsgBuffer buf = new MsgBuffer(ptr, ptr.length, false);
            buf.writeShort((short) 0);
            buf.writeTo(pack);

            this.callback.sendMessage(45305, buf.getPosition(), ptr);
        }
    }

    /**
     * Removal payload: leading int, attender id and a short command. The leave goes out as 45003
     * to destinations 0, 1 and 2 and as 45201 to destination 2. The callback then gets 45201 with
     * the command and, if the attender is still known, its serialization.
     */
    private int handleUserFlag(short usersid, char sourcetype, short sourceport, byte[] ptr, int st, boolean status) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();
        long attenderid = buf.readLong();
        short command = buf.readShort();

        if (null != callback) {
            byte[] cmds = new byte[128];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeLong(attenderid);
            buf2.writeShort((short) (byte) sourcetype);
            buf2.writeShort(sourceport);
            buf2.writeShort(usersid);
            this.callback.sendMessageWithSize(0, 45003, cmds, buf2.getPosition());
            this.callback.sendMessageWithSize(1, 45003, cmds, buf2.getPosition());
            this.callback.sendMessageWithSize(2, 45003, cmds, buf2.getPosition());
            this.callback.sendMessageWithSize(2, 45201, cmds, buf2.getPosition());
        }

        if (null != callback) {
            // 10252 bytes leave room for the 10240 used elsewhere for one attender, plus the id,
            // command and flag ahead of it.
            byte[] cmds = new byte[10252];
            MsgBuffer buf3 = new MsgBuffer(cmds, cmds.length, false);
            buf3.writeLong(attenderid);
            buf3.writeShort(command);

            if (null != this.getAttender(attenderid)) {
                buf3.writeBool(true);
                buf3.writeTo(this.getAttender(attenderid));
            } else {
                buf3.writeBool(false);
            }

            this.callback.sendMessage(45201, buf3.getPosition(), cmds);

            // Removal comes last so the serialization above still finds the attender; without a
            // callback the attender is not removed.
            this.removeAttender(attenderid);
        }

        return 0;
    }

    /**
     * 得到用户对象
     *
     * @param rid 用户序列号
     * @return 用户对象
     */
    public Attender getAttender(long rid) {
        // Returns null for an unknown id.
        return attenders.containsKey(rid) ? attenders.get(rid) : null;
    }

    int requestShareClose(long usersid, long attenderid) {
        long mediaid = TimeUtil.makeMediaId(attenderid, (byte) 3, (byte) 0);

        byte[] cmds = new byte[256];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.getRoomId());
        buf.writeLong(usersid);
        buf.writeLong(mediaid);
        return this.sendCommandBytes('\0', (short) 0, (short) 339, cmds, buf.getPosition(), true);
    }

    /**
     * With bStatus true, bit 2 is set, bit 4 cleared and 0 returned. False with ownsid 0 first
     * sends 45217 to destination 0, then does the same. False with ownsid errWaiting sets bit 4,
     * clears bit 2 and returns errWaiting. False with any other ownsid changes nothing and returns
     * 0. An unknown attender gives errNotFind, and so does a missing callback when a send would be
     * due.
     */
    private int onAudioOpened(long uid, long rid, boolean bStatus, short ownsid) {
        int ret = WHError.errWaiting;
        Attender userinfo = this.getAttender(TimeUtil.getUserId(rid));
        if (null == userinfo) {
            ret = WHError.errNotFind;
        } else {
            if (bStatus || !bStatus && ownsid == 0) {
                if (null == callback) {
                    return WHError.errNotFind;
                }
                if (ownsid == 0) {
                    byte[] cmds = new byte[64];
                    MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
                    buf.writeLong(uid);
                    buf.writeLong(rid);
                    this.callback.sendMessageWithSize(0, 45217, cmds, buf.getPosition());
                }
            }
            if (!bStatus && (bStatus || ownsid != 0)) {
                if (WHError.errWaiting == ownsid) {
                    userinfo.addStatus(4);
                    userinfo.removeStatus(2);
                    return ret;
                }
            } else {
                userinfo.removeStatus(4);
                userinfo.addStatus(2);
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * Command 333: source, target, new name and stream id. For stream id 0, handleNameUpdate sends
     * 45235 to destination 0 and sets status bit 32 when that send returns 0. The change is then
     * reported as 45235 with the stream id first.
     */
    int handleNameChange(short usersid, short mnCMD, byte[] ptr, int st) {
        MsgBuffer buf = new MsgBuffer(ptr, st, true);
        buf.readInt();

        /* get source user id */
        long userid = buf.readLong();

        /* get target user id */
        long targetuserid = buf.readLong();

        /* get dest name */
        String dstname = buf.readString(false);

        /* get stream id */
        short streamid = buf.readShort();

        this.handleNameUpdate(userid, targetuserid, dstname, streamid);

        if (null != callback) {
            byte[] cmds = new byte[1024];
            MsgBuffer buf2 = new MsgBuffer(cmds, cmds.length, false);
            buf2.writeShort(streamid);
            buf2.writeLong(userid);
            buf2.writeLong(targetuserid);
            buf2.writeString(dstname, false);
            this.callback.sendMessage(45235, buf2.getPosition(), cmds);
        }

        return 0;
    }

    /**
     * Returns errNotFind without an attender or callback, errFailed for a non-zero ownsid, and
     * otherwise the send result.
     */
    private int handleNameUpdate(long sourserid, long targetuserid, String showName, short ownsid) {
        int ret = WHError.errNotFind;

        Attender userinfo = this.getAttender(TimeUtil.getUserId(targetuserid));

        if (null != userinfo) {
            if (null != callback) {
                if (ownsid == 0) {
                    byte[] ptr = new byte[1024];
                    MsgBuffer buf = new MsgBuffer(ptr, ptr.length, false);
                    buf.writeLong(sourserid);
                    buf.writeLong(targetuserid);
                    buf.writeString(showName, false);
                    ret = this.callback.sendMessageWithSize(0, 45235, ptr, buf.getPosition());
                } else {
                    ret = WHError.errFailed;
                }

                if (ret == 0) {
                    userinfo.addStatus(32);
                }
            }
        }

        return ret;
    }

    /**
     * Counterpart of handleNameUpdate, also used by snapshot updates: 45236 goes to destination 0
     * for ownsid 0, and bit 32 is cleared when the result is 0.
     */
    int restoreName(long sourserid, long targetuserid, short ownsid) {
        int ret = WHError.errNotFind;

        Attender userinfo = this.getAttender(TimeUtil.getUserId(targetuserid));

        if (null != userinfo) {
            if (null != callback) {
                if (ownsid == 0) {
                    byte[] ptr = new byte[128];
                    MsgBuffer buf = new MsgBuffer(ptr, ptr.length, false);
                    buf.writeLong(sourserid);
                    buf.writeLong(targetuserid);
                    ret = this.callback.sendMessageWithSize(0, 45236, ptr, buf.getPosition());
                } else {
                    ret = WHError.errFailed;
                }

                if (ret == 0) {
                    userinfo.removeStatus(32);
                }
            }
        }

        return ret;
    }

    /**
     * Builds a media id from rid with type byte 1 and mediaIndex, then sends command 321 with the
     * room id and the local user id.
     */
    public int requestVideo(long rid, byte mediaIndex) {
        long attenderid = TimeUtil.makeMediaId(rid, (byte) 1, mediaIndex);
        int ret;
        if (null == callback) {
            ret = WHError.errNotFind;
        } else {
            byte[] cmds = new byte[256];
            MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
            buf.writeInt(this.getRoomId());
            buf.writeLong(this.callback.getLocalUserId());
            buf.writeLong(attenderid);

            WHLog.logic("conf", "query video of user: " + rid);
            ret = this.sendCommandBytes('\0', (short) 0, (short) 321, cmds, buf.getPosition(), true);
        }

        return ret;
    }

    /**
     * Notifies destination 0 with 45209 and sends command 324, whose result is not checked, then
     * runs the local release path.
     */
    public int releaseVideo(long rid, byte mediaIndex, boolean bauto) {
        long attenderid = TimeUtil.makeMediaId(rid, (byte) 1, mediaIndex);
        int ret;
        if (null == callback) {
            ret = WHError.errNotFind;
        } else {
            WHLog.logic("conf", "release video of user: " + rid + " by " + (bauto ? "self" : "sdk"));

            byte[] cmds = new byte[64];
            MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
            buf.writeLong(rid);
            buf.writeLong(attenderid);
            this.callback.sendMessageWithSize(0, 45209, cmds, buf.getPosition());

            byte[] cmds2 = new byte[256];
            MsgBuffer buf2 = new MsgBuffer(cmds2, cmds2.length, false);
            buf2.writeInt(this.getRoomId());
            buf2.writeLong(this.callback.getLocalUserId());
            buf2.writeLong(attenderid);
            this.sendCommandBytes('\0', (short) 0, (short) 324, cmds2, buf2.getPosition(), true);

            // cmds3 follows the inbound 325 layout: room id, local user id, media id and auto
            // flag. handleVideoRelease skips the first two fields and reads the media id and flag,
            // and its result becomes the return value.
            byte[] cmds3 = new byte[256];
            MsgBuffer buf3 = new MsgBuffer(cmds3, cmds3.length, false);
            buf3.writeInt(this.getRoomId());
            buf3.writeLong(this.callback.getLocalUserId());
            buf3.writeLong(attenderid);
            buf3.writeBool(bauto);

            // handle the release locally as if it had been answered
            ret = this.handleVideoRelease((short) -1, (short) 325, cmds3, buf3.getPosition());
        }

        return ret;
    }

    /**
     * The header holds the room id, sourserid, local user id and st (18 bytes), followed by the
     * raw bytes, so the st+20 buffer leaves two spare. Sent as 342 with isServer as the server
     * flag.
     */
    int sendRoomPacket(short sourserid, byte[] ptr, int st, boolean isServer) {
        byte[] cmds = new byte[st + 20];
        if (null == callback) {
            return WHError.errNotFind;
        }

        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.getRoomId());
        buf.writeShort(sourserid);
        buf.writeLong(this.callback.getLocalUserId());
        buf.writeInt(st);
        buf.writeRaw(ptr, st);

        return this.sendCommandBytes('\0', (short) 0, (short) 342, cmds, buf.getPosition(), isServer);
    }

    /**
     * Command 358 with the room id, the local user id and the serialized attributes in a 256-byte
     * buffer.
     */
    int sendRoomInfo(RoomAttr info) {
        if (null == callback) {
            return WHError.errNotFind;
        }

        byte[] cmds = new byte[256];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.roomInfo.getRoomId());
        buf.writeLong(this.callback.getLocalUserId());
        buf.writeTo(info);

        return this.sendCommandBytes('\0', (short) 0, (short) 358, cmds, buf.getPosition(), true);
    }

    /**
     * Command 368 carries the user id and the serialized UserInfo without a room id; with no
     * callback, sendCommandBytes answers errFailed.
     */
    int sendEvent(long userid, UserInfo info) {
        byte[] cmds = new byte[256];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeLong(userid);
        buf.writeTo(info);

        return this.sendCommandBytes('\0', (short) 0, (short) 368, cmds, buf.getPosition(), true);
    }

    /**
     * Uses the record layout that handleBatchUpdate and forwardToRoom parse, without the trailing
     * short: time fills the max slot and 0 the current slot. Sent as 9000; the send result is
     * dropped and 0 returned.
     */
    int sendUserInfo(long sourceuserid, long targetuserid, long time, String name, String ip, boolean client) {
        byte[] cmds = new byte[2048];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.getRoomId());
        buf.writeLong(sourceuserid);
        buf.writeLong(targetuserid);
        buf.writeString(name, false);
        buf.writeString(ip, false);
        buf.writeLong(time);
        buf.writeLong(0L);
        buf.writeBool(client);

        this.sendCommandBytes('\0', (short) 0, (short) 9000, cmds, buf.getPosition(), true);

        return 0;
    }

    /**
     * The transfer id comes from makeTransferId(target, 7, channel). The 20-byte buffer holds
     * exactly the room id, user id and transfer id, sent as 9004.
     */
    int sendTransferRefuse(long channel, long targetuserid, long userid) {
        long transferid = TimeUtil.makeTransferId(targetuserid, (byte) 7, channel);

        byte[] cmds = new byte[20];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.getRoomId());
        buf.writeLong(userid);
        buf.writeLong(transferid);

        this.sendCommandBytes('\0', (short) 0, (short) 9004, cmds, buf.getPosition(), true);

        return 0;
    }

    /**
     * Header: room id, session, local user id and sendself, followed by a count with the ids
     * (count 0 for a null list) and then cmdlen raw bytes. Example: 3 ids and cmdlen 100 allocate
     * 188 bytes and use 143. Sent as 327 with sendself as the server flag.
     */
    int sendUserList(short usersid, byte[] ua, int cmdlen, ArrayList<Long> al, boolean sendself) {
        if (null == callback) {
            return WHError.errNotFind;
        }

        byte[] cmds = new byte[cmdlen + 64 + (null != al ? al.size() * 8 : 0)];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(this.getRoomId());
        buf.writeShort(usersid);
        buf.writeLong(this.callback.getLocalUserId());
        buf.writeBool(sendself);

        // user id list
        if (null != al) {
            buf.writeInt(al.size());
            for (int i = 0; i < al.size(); i++) {
                buf.writeLong(al.get(i).longValue());
            }
        } else {
            buf.writeInt(0);
        }
        if (cmdlen > 0) {
            buf.writeRaw(ua, cmdlen);
        }

        return this.sendCommandBytes('\0', (short) 0, (short) 327, cmds, buf.getPosition(), sendself);
    }

    // returns -5536 when no callback is attached
    private int sendCommandBytes(final char src, final short dst, final short cmd, final byte[] msg, final int st, final boolean server) {
        // Hands src, dst, cmd, the first st bytes and the server flag to onSendData unchanged.
        return callback != null ?
                callback.onSendData(src, dst, cmd, msg, st, server) : WHError.errFailed;
    }
}
