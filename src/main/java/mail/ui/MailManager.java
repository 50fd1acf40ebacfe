/*
 * Keeps the player's mailbox: a list of received mails, a selection of mails marked for deletion,
 * and per-kind counts. Mails arrive through fetchMails, which gets them from selectMails. Kinds
 * 1–3 come from DataManager entries, and kind 0 comes from bytes a friend sent that setPendingData
 * stored. fetchMails puts them at the front, sorts unread first and trims the list to 256.
 * sendWords and sendMailData build the outgoing format: word ids, a header int and a length byte,
 * then compression, an 8-byte CRC64, encryption and a one-byte length prefix, all written to the
 * friend's record under "m0". toBytes and loadMails save and restore the list together with
 * lastCheckTime.
 */
package mail.ui;

import data.DataManager;
import data.MailData;
import data.MailWordData;

import ext.util.Lib;

import game.FriendGameData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.system.GameDataRecord;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.CRC64;
import ralrarex.android.util.Compress;
import ralrarex.android.util.EncodeUtil;
import ralrarex.android.util.Encrypter;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

import system.RalrarexService;
import system.friend.MyFriend;
import system.friend.ui.FriendData;

/**
 * メール管理クラス
 */
public class MailManager {

    /**
     * Single shared instance, created on the first getInstance call; the constructor is protected,
     * so other code goes through getInstance.
     */
    protected static MailManager instance;

    /**
     * Static but assigned in the constructor, so it stays null until getInstance has run once.
     */
    protected static AppData appData;

    // 暗号化用キー
    private static final byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    // 未読のみ数える種別のビットフラグ
    public int mailFlags;

    /**
     * メール格納コンテナ
     */
    public FastVector<Mail> mails = new FastVector<Mail>();

    // 削除対象として選択されたメール
    public FastVector<Mail> removedMails = new FastVector<Mail>();

    // 未受信データのバイト情報
    private byte[] pendingData = null;

    // 最終チェック日時
    public long lastCheckTime = 0;

    // 種別ごとのメール数
    public int[] counts = new int[3];

    /**
     * コンストラクタ
     */
    protected MailManager() {
        appData = AppData.getInstance();
    }

    /**
     * ワード送信
     */
    public static int sendWords(FriendGameData target, Vector<MailWordData> words) {
        // 送信データ構築
        ByteArrayOutputStream baos;
        // Each word becomes a two-byte id, so n words give 2n bytes; the reader in selectMails
        // halves the length byte to recover the count, e.g. 3 words give 6 bytes and read back as
        // 3 ids.
        baos = new ByteArrayOutputStream();
        int size = words.size();
        for (int i = 0; i < size; i++) {
            MailWordData word = words.elementAt(i);
            StreamUtil.writeShort(baos, (short) word.dataId);
        }

        // 送信
        return sendMailData(target, baos.toByteArray(), false);
    }

    /**
     * メールデータの送信
     * 
     * @param target
     * @return エラーコードうまくいけば0
     */
    public static int sendMailData(FriendGameData target, byte[] data,
            boolean forceSend) {
        // Unless forceSend is set, the friend's record is synced first to read its "v4" value; 10
        // or more returns 1 without writing anything. A forced send skips this check and the extra
        // sync.
        if (!forceSend) {

            // 送信先のメール件数が上限の場合NGとする
            RalrarexService service = RalrarexService.getAgent();
            if (!service.isLoggedIn())
                service.login();

            int friendAH = target.firstValue.getInt();
            int friendAL = target.secondValue.getInt();

            GameDataRecord r = new GameDataRecord(friendAH, friendAL);
            r.ensureKey("v4");
            r = RalrarexService.syncRecord(r);
            int f = (int) r.getLong("v4");

            String msg = "フレンドのﾒｰﾙﾎﾞｯｸｽ件数 = " + f;
            Lib.noOp();

            if (f >= 10) {
                // 上限に達している
                return 1;
            }
        }

        // 送信先のレコードに値を設定
        RalrarexService service = RalrarexService.getAgent();
        if (!service.isLoggedIn())
            service.login();
        int friendAH = target.firstValue.getInt();
        int friendAL = target.secondValue.getInt();

        GameDataRecord r = new GameDataRecord(friendAH, friendAL);
        r.putString("v4", "v4+1");

        // メールの内容を送信データに書き込む
        MyFriend.getInstance();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Payload layout before packing: an int parsed from FriendData.getBaseInfo(), one byte
        // with the payload length, then the payload. selectMails reads the same int back as the
        // mail's first constructor value and the byte as twice the word count.
        StreamUtil.writeInt(baos, Integer.parseInt(FriendData
                .getBaseInfo()));
        StreamUtil.writeByte(baos, (byte) data.length);
        StreamUtil.writeBytes(baos, data);
        data = baos.toByteArray();
        baos = null;

        // 圧縮
        data = Compress.compress(data);

        // CRC追加
        byte[] src = data;
        // The checksum covers the compressed bytes and is placed in the first 8 bytes ahead of
        // them; decodeRecord decrypts, splits off these 8 bytes and decompresses only when the CRC
        // of the rest matches.
        long crc = CRC64.compute(data);
        data = new byte[src.length + 8];
        System.arraycopy(EncodeUtil.longToBytes(crc), 0, data, 0, 8);
        System.arraycopy(src, 0, data, 8, src.length);

        // 暗号化
        Encrypter.encrypt(data, key);

        // 先頭に長さ（１バイト）を付加
        byte[] bsrc = data;

        // Frames the encrypted block with its length in one leading byte, so pendingData holding
        // several such frames back to back can be cut apart by splitRecords, which reads this byte
        // as unsigned 0–255.
        data = new byte[bsrc.length + 1];
        System.arraycopy(bsrc, 0, data, 1, bsrc.length);
        data[0] = (byte) bsrc.length;

        // データ送信
        r.putBytes("m0", data);
        RalrarexService.syncRecord(r);

        // Success is 0 whether or not forceSend was set; only the mailbox-limit check returns
        // nonzero.
        return 0;
    }

    public static MailManager getInstance() {
        if (instance == null) {
            instance = new MailManager();
        }
        return instance;
    }

    /**
     * メールの読み込み
     * 
     * @param is
     */
    private void readMails(InputStream is) {

        // メール読み込み
        int size = StreamUtil.readInt(is);
        // Reads the format writeMails produces: an int count, that many mails, then the long
        // lastCheckTime. Mails are appended to the current list, so loading into a non-empty
        // manager keeps the old entries ahead of the loaded ones.
        for (int i = 0; i < size; i++) {
            Mail mail = new Mail();
            mail.readFrom(is);
            mails.add(mail);
        }

        // 最終チェック日時（クライアントタイム）
        lastCheckTime = StreamUtil.readLong(is);

    }

    /**
     * メールの出力
     * 
     * @param os
     * @throws IOException
     */
    private void writeMails(OutputStream os) throws IOException {
        // メール書き込み
        StreamUtil.writeInt(os, mails.size());
        // The count is written before the mails so readMails knows how many to read; lastCheckTime
        // comes last in both methods, and the two must change together.
        for (int i = 0; i < mails.size(); i++) {
            mails.get(i).writeTo(os);
        }

        // 最終チェック日時（クライアントタイム）
        StreamUtil.writeLong(os, lastCheckTime);
    }

    /**
     * メールの件数取得
     * 
     * @param kindId
     * @param newMail
     * @return
     */
    private int countMails(int kindId, boolean newMail) {
        // kindId -1 counts every kind, and kind 2 also counts kind 3 mails; with newMail true only
        // unread mails count. Example: unread mails of kinds 2, 3, 3 and 1 give 3 for kind 2, 2
        // for kind 3 and 4 for -1.
        int count = 0;
        for (int i = 0; i < mails.size(); i++) {
            Mail mail = (Mail) mails.get(i);
            // 未読のみ数える場合
            if (!newMail || !mail.isRead()) {

                // 種別の指定なし オール
                if (kindId == -1)
                    count++;
                // 指定の種別のみ
                else if (mail.getType() == kindId)
                    count++;
                // 種別2は種別3も含める
                else if (kindId == 2 && mail.getType() == 3)
                    count++;
            }
        }
        return count;
    }

    /**
     * 一時格納データの確認
     * 
     * @return
     */
    public boolean hasPendingData() {
        // A null buffer and a zero-length one both count as nothing pending, so selectMails
        // returns null for kind 0 in either case.
        return (pendingData != null && pendingData.length > 0);
    }

    /**
     * メールを検索して開き、取り出す
     * 
     * @param kindId
     *            メールの種別
     * @param forceFlag
     *            true　期間チェックを経由せず強制的に開く
     */
    private Vector<Mail> selectMails(int kindId, boolean forceFlag) {
        // Kinds 1, 2 and 3 first gather the DataManager entries of that kind that are available,
        // or all of them when forceFlag is set; if none qualify the method returns null. Kind 0
        // skips this and uses pendingData. Any other kind reaches the end with an empty vector,
        // which fetchMails treats like null.
        MailData[] mailData = DataManager.getInstance().mails;

        Vector<MailData> vec = new Vector<MailData>();
        if (kindId == 1 || kindId == 2 || kindId == 3) {
            // 有効なメールを検索
            for (int i = 0; i < mailData.length; i++) {
                MailData data = mailData[i];
                // 種別指定
                if (data.kind == kindId) {
                    // 使用可能, 強制取得
                    if (data.isAvailable() || forceFlag)
                        vec.addElement(data);
                }
            }
            if (vec.isEmpty())
                return null;
        }
        // 受信メール
        Vector<Mail> result = new Vector<Mail>();

        // 登録されている全てが自動で開かれる
        if (kindId == 1) {
            // Kind 1 turns every qualifying entry into a mail and bumps each entry's count through
            // incrementCount.
            for (int i = 0; i < vec.size(); i++) {
                MailData data = (MailData) vec.elementAt(i);
                Mail m = new Mail(data.dataId, 1, AppData.now());
                result.addElement(m);
                data.incrementCount();
            }
        }

        // 条件適合チェックして、抽出
        else if (kindId == 2) {

            // 期限外のメール (a clock set back before the last check draws none)
            if (!forceFlag
                    && (AppData.now() - lastCheckTime) < 0) {
                result = null;
            }

            // 期限内のメール
            else {
                // チェック日時更新
                lastCheckTime = AppData.now();

                // 条件なしのメール
                Vector<MailData> normalBox = new Vector<MailData>();
                // 条件1を持つメール
                Vector<MailData> goodBox = new Vector<MailData>();
                // 条件2を持つメール
                Vector<MailData> memoryBox = new Vector<MailData>();

                // lastCheckTime has already been moved to now, forced or not. Entries go to the
                // first matching box: no conditions to normalBox, flag 1 to goodBox, otherwise
                // flag 2 to memoryBox. An entry with conditions but neither flag joins no box and
                // is never drawn here.
                for (int i = 0; i < vec.size(); i++) {
                    MailData data = (MailData) vec.elementAt(i);
                    if (data.conditions == null || data.conditions.length <= 0)
                        normalBox.addElement(data);
                    else if (data.hasFlag(1))
                        goodBox.addElement(data);
                    else if (data.hasFlag(2))
                        memoryBox.addElement(data);
                }

                // 強制取得 -> 全て取得
                if (forceFlag) {
                    // A forced fetch takes every boxed entry in the order goodBox, memoryBox,
                    // normalBox. Because fetchMails inserts each one at index 0, the normal mails
                    // end up in front before sorting.
                    for (int i = 0; i < goodBox.size(); i++) {
                        MailData data = (MailData) goodBox.elementAt(i);
                        Mail m = new Mail(data.dataId,
                                2, AppData.now());
                        result.addElement(m);
                        data.incrementCount();
                    }
                    for (int i = 0; i < memoryBox.size(); i++) {
                        MailData data = (MailData) memoryBox.elementAt(i);
                        Mail m = new Mail(data.dataId,
                                2, AppData.now());
                        result.addElement(m);
                        data.incrementCount();
                    }
                    for (int i = 0; i < normalBox.size(); i++) {
                        MailData data = (MailData) normalBox.elementAt(i);
                        Mail m = new Mail(data.dataId,
                                2, AppData.now());
                        result.addElement(m);
                        data.incrementCount();
                    }
                } else {
                    // 抽選

                    // 条件1の枠から１つ
                    if (!goodBox.isEmpty()) {
                        // A normal draw picks one random entry from goodBox and one from
                        // memoryBox; the value from Lib.randomInt(size) is used directly as an
                        // index into the box.
                        MailData data = (MailData) goodBox
                                .elementAt(Lib.randomInt(goodBox.size()));
                        Mail m = new Mail(data.dataId,
                                2, AppData.now());
                        result.addElement(m);
                        data.incrementCount();
                    }

                    // 条件2の枠から１つ
                    if (!memoryBox.isEmpty()) {
                        MailData data = (MailData) memoryBox
                                .elementAt(Lib.randomInt(memoryBox.size()));
                        Mail m = new Mail(data.dataId,
                                2, AppData.now());
                        result.addElement(m);
                        data.incrementCount();
                    }

                    // goodBox memoryBox両方無かった場合に１つだけ
                    if (goodBox.isEmpty() && memoryBox.isEmpty()
                            && !normalBox.isEmpty()) {
                        // normalBox is used only when both conditioned boxes are empty, so a draw
                        // yields 0, 1 or 2 mails. Example: goodBox 2, memoryBox 0 and normalBox 5
                        // give one mail, taken from goodBox.
                        MailData data = (MailData) normalBox
                                .elementAt(Lib.randomInt(normalBox.size()));
                        Mail m = new Mail(data.dataId,
                                2, AppData.now());
                        result.addElement(m);
                        data.incrementCount();
                    }

                }
            }
        }

        // 種別3は全て取得
        else if (kindId == 3) {
            // Kind 3 takes every qualifying entry, like kind 1, and bumps each count after logging
            // it.
            for (int i = 0; i < vec.size(); i++) {
                MailData data = (MailData) vec.elementAt(i);
                Mail m = new Mail(data.dataId, 3,
                        AppData.now());
                result.addElement(m);

                String msg = "mail id = " + data.dataId;
                Log.debug();
                String msg2 = "mail send count = " + data.getCount();
                Log.debug();

                data.incrementCount();
            }
        }

        // 保持しているデータの中からメールを受け取る
        else if (kindId == 0) {
            if (!hasPendingData())
                result = null;
            else {
                // データからメールを作成
                try {
                    // Each frame decodes to the payload sendMailData built: the sender's int, a
                    // byte equal to twice the word count, then two-byte word ids. Example: a byte
                    // of 6 gives 3 words.
                    byte[][] bytes = splitRecords(pendingData);
                    for (int i = 0; i < bytes.length; i++) {
                        // 配列の分解（データの分解）
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                decodeRecord(bytes[i]));

                        // If splitting, decoding or reading fails, the catch below discards
                        // pendingData. This includes a record whose CRC did not match and so
                        // decoded to null. Mails already added to result are still returned.
                        int mailKind = StreamUtil.readInt(bais);
                        int w = StreamUtil.readByte(bais) / 2;
                        int[] words = new int[w];
                        for (int k = 0; k < w; k++) {
                            words[k] = StreamUtil.readShort(bais);
                        }

                        Mail m = new Mail(mailKind, 0,
                                AppData.now(), words);
                        result.addElement(m);
                    }
                    // 一時格納場所のデータをクリア
                    pendingData = null;
                } catch (Exception e) {
                    // 送信ﾃﾞｰﾀが不正な場合の対策
                    pendingData = null;
                }
            }
        }

        return result;
    }

    /**
     * メール取得
     * 
     * @param kindId
     *            メールの種別
     * @param forceFlag
     *            true 期間チェックをせずに強制的に開く
     */
    public final int fetchMails(int kindId, boolean forceFlag) {
        int count = 0;
        // Returns how many mails were fetched, even when some of them are trimmed again by the 256
        // cap.
        Vector<Mail> vec = selectMails(kindId, forceFlag);

        // 取得したメールを先頭に追加
        if (vec != null && !vec.isEmpty()) {
            for (int i = 0; i < vec.size(); i++) {
                // Inserting each at index 0 puts the fetched mails in front, in reverse order of
                // the vector; sortMails then moves unread mails ahead of read ones and keeps the
                // order within each group.
                mails.insert(vec.elementAt(i), 0);
            }

            sortMails();

            // 上限（256件）をこえたら削除
            if (mails.size() > 256) {

                Vector<Mail> temp = new Vector<Mail>();
                // Over the cap, mails are dropped in four passes until the size is back to 256:
                // read unstarred, unread unstarred, read starred, then unread starred. Each pass
                // fills temp by inserting at index 0, so it removes from the end of the list
                // backwards. Example: 260 mails with 3 read unstarred lose those 3, then the last
                // unread unstarred mail.
                int remove = mails.size() - 256;

                // 既読・非ブックマークから削除
                for (int i = 0; i < mails.size(); i++) {
                    Mail mail = (Mail) mails.get(i);
                    if (mail.isRead() && !mail.isStarred()) {
                        temp.insertElementAt(mail, 0);
                    }
                }
                for (int i = 0; i < remove && i < temp.size(); i++) {
                    Mail mail = (Mail) temp.elementAt(i);
                    mails.removeIdentity(mail);

                    Log.debug();
                }

                // Recomputed after each pass, since the previous pass may have found fewer
                // candidates than needed.
                remove = mails.size() - 256;
                // 未読・非ブックマークから削除
                if (remove > 0) {
                    temp.removeAllElements();
                    for (int i = 0; i < mails.size(); i++) {
                        Mail mail = (Mail) mails.get(i);
                        if (!mail.isRead() && !mail.isStarred()) {
                            temp.insertElementAt(mail, 0);
                        }
                    }
                    for (int i = 0; i < remove && i < temp.size(); i++) {
                        Mail mail = (Mail) temp.elementAt(i);
                        mails.removeIdentity(mail);

                        Log.debug();
                    }
                }

                remove = mails.size() - 256;
                // 既読・ブックマークから削除
                if (remove > 0) {
                    temp.removeAllElements();
                    for (int i = 0; i < mails.size(); i++) {
                        Mail mail = (Mail) mails.get(i);
                        if (mail.isRead() && mail.isStarred()) {
                            temp.insertElementAt(mail, 0);
                        }
                    }
                    for (int i = 0; i < remove && i < temp.size(); i++) {
                        Mail mail = (Mail) temp.elementAt(i);
                        mails.removeIdentity(mail);

                        Log.debug();
                    }
                }

                remove = mails.size() - 256;
                // 未読・ブックマークから削除
                if (remove > 0) {
                    temp.removeAllElements();
                    for (int i = 0; i < mails.size(); i++) {
                        Mail mail = (Mail) mails.get(i);
                        if (!mail.isRead() && mail.isStarred()) {
                            temp.insertElementAt(mail, 0);
                        }
                    }
                    for (int i = 0; i < remove && i < temp.size(); i++) {
                        Mail mail = (Mail) temp.elementAt(i);
                        mails.removeIdentity(mail);

                        Log.debug();
                    }
                }

            }
            count = vec.size();
        }
        return count;
    }

    /**
     * A plain fetch with the availability and time checks in force.
     */
    public final int receiveMails(int kindId) {
        return fetchMails(kindId, false);
    }

    /**
     * 未読メールの件数を取得
     * 
     * @param kindId
     */
    public final int countUnreadMails(int kindId) {
        // Unread count for one kind, with the same kind rules as countMails (-1 for all, 2
        // includes 3).
        return countMails(kindId, true);
    }

    /**
     * 削除対象に選択されているメールを解除する
     */
    public final void restoreRemoved() {
        // Clears the locked mark that toggleRemoved set on each selected mail, then empties the
        // selection; the mails themselves stay in the list.
        for (int i = 0; i < removedMails.size(); i++) {
            Mail mail = (Mail) removedMails.get(i);
            mail.unmarkLocked();
        }
        removedMails.clear();
    }

    /**
     * 選択メールのブックマークを一括切替
     */
    public final void toggleAllRemoved() {
        // ブックマーク済みの数
        int count = 0;
        // If any selected mail is unstarred, all of them get starred; only when every one is
        // already starred are all unstarred. Example: 3 selected with 2 starred become 3 starred.
        // With an empty selection the count equals the size, so the unstar branch runs over
        // nothing.
        for (int i = 0; i < removedMails.size(); i++) {
            if (((Mail) removedMails.get(i)).isStarred()) {
                count++;
            }
        }

        // 全てブックマーク
        if (count < removedMails.size()) {
            for (int i = 0; i < removedMails.size(); i++) {
                ((Mail) removedMails.get(i)).markStarred();
            }
        }
        // 全てブックマーク解除
        else {
            for (int i = 0; i < removedMails.size(); i++) {
                ((Mail) removedMails.get(i)).unmarkStarred();
            }
        }
        // 選択解除
        restoreRemoved();
        removedMails.clear();
    }

    /**
     * 削除対象メールの削除
     */
    public final void purgeRemoved() {
        // Starred mails are protected: only unstarred selected mails leave the list, and the
        // starred ones are just released from the selection.
        for (int i = 0; i < removedMails.size(); i++) {
            Mail mail = (Mail) removedMails.get(i);
            if (!mail.isStarred()) {
                mails.removeIdentity(mail);
            }
        }
        // 選択解除
        restoreRemoved();
        removedMails.clear();
    }

    /**
     * 削除対象切替
     * 
     * @param n
     */
    public final void toggleRemoved(int n) {
        // Out-of-range indexes are ignored. The locked mark on the mail and its membership in
        // removedMails are kept in step, so a second call on the same index undoes the first.
        if (n < 0 || n >= mails.size()) {
            return;
        }
        Mail mail = (Mail) mails.get(n);
        if (mail != null) {
            // 削除対象除外
            if (mail.isLocked()) {
                mail.unmarkLocked();
                removedMails.removeIdentity(mail);
            }
            // 削除対象
            else {
                mail.markLocked();
                removedMails.add(mail);
            }
        }
    }

    /**
     * 既読にする
     * 
     * @param mail
     */
    public final void markRead(Mail mail) {
        // Counts are refreshed only when the state actually changes. The list is not re-sorted
        // here, so a newly read mail keeps its position until the next sortMails.
        if (mail != null && !mail.isRead()) {
            mail.markRead();
            // 未読数チェック
            updateCounts();
        }
    }

    /**
     * メール表示順のソート 未読を既読より前にする
     */
    public final void sortMails() {
        // Bubble sort on a 0/1 key, with 1 for unread. A pair swaps only when the lower mail is
        // unread and the upper one read, so equal keys never swap and each group keeps its order.
        // Example: R, U, R, U becomes U, U, R, R.
        final FastVector<Mail> vec = mails;
        final int count = vec.size();
        for (int i = 0; i < count; i++) {
            for (int j = count - 1; j > i; j--) {
                final Mail lower = (Mail) vec.get(j);
                final Mail upper = (Mail) vec.get(j - 1);
                final long ap = (lower.isRead() ? 0L : 1L) * 1L;
                final long bp = (upper.isRead() ? 0L : 1L) * 1L;
                if (ap > bp) {
                    vec.set(lower, j - 1);
                    vec.set(upper, j);
                }
            }
        }
    }

    /**
     * 種別ごとのメール数を更新
     */
    public final void updateCounts() {
        // counts holds kinds 0, 1 and 2, and bit i of mailFlags selects an unread-only count for
        // kind i instead of the total. Example: mailFlags 5 (bits 0 and 2) gives unread counts for
        // kinds 0 and 2 and the total for kind 1; counts[2] also includes kind 3 mails.
        for (int i = 0; i < counts.length; i++) {
            // 未読数のみ数える
            if (BitUtil.testFlags(mailFlags, 1 << i)) {
                counts[i] = countMails(i, true);
            }
            // 合計数を数える
            else {
                counts[i] = countMails(i, false);
            }
        }
    }

    /**
     * Serializes through writeMails; loadMails reads the result back.
     */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            writeMails(os);
            return os.toByteArray();
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Stores received bytes as they are for a later kind 0 fetch, which parses and then clears
     * them.
     */
    public final void setPendingData(byte[] b) {
        pendingData = b;
    }

    public final void loadMails(byte[] b) throws IOException {
        // Null or empty input leaves the current mails and lastCheckTime unchanged.
        if (b == null || b.length == 0) {
            return;
        }
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(b);
            readMails(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public final void clearMails() {
        // Resets lastCheckTime along with the list, so the next kind 2 fetch passes the time
        // check.
        mails.clear();
        lastCheckTime = 0;
    }

    // 先頭１バイトの長さで区切られたレコードに分割
    private static byte[][] splitRecords(byte[] b) {
        // Each record is one length byte read as unsigned (0–255) followed by that many bytes.
        // Example: bytes 2, a, b, 1, c split into {a, b} and {c}. A length that runs past the end
        // makes arraycopy throw, which selectMails catches.
        final Vector<byte[]> vec = new Vector<byte[]>();
        int index = 0;
        while (index < b.length) {
            final byte[] rec = new byte[b[index++] & 0xFF];
            System.arraycopy(b, index, rec, 0, rec.length);
            index += rec.length;
            vec.addElement(rec);
        }

        final byte[][] recs = new byte[vec.size()][];
        for (int i = 0; i < recs.length; i++) {
            recs[i] = (byte[]) vec.elementAt(i);
        }

        vec.removeAllElements();
        return recs;
    }

    // 復号・CRC確認・展開
    private static byte[] decodeRecord(byte[] b) {
        byte[] buffer = null;
        // Returns null for empty input, a CRC mismatch or a failed decompression. After decryption
        // the checksum is read from the leading 8 bytes and compared with the CRC64 of the rest,
        // matching the order sendMailData used.
        if (b != null && b.length != 0) {
            Encrypter.decrypt(b, key);
            final long crc = EncodeUtil.bytesToLong(b);
            final byte[] body = new byte[b.length - 8];
            System.arraycopy(b, 8, body, 0, body.length);
            if (CRC64.compute(body) == crc) {
                try {
                    buffer = Compress.decompress(body);
                } catch (Exception e) {
                }
            }
        }
        return buffer;
    }

}
