/*
 * Concrete friend-data singleton: it raises the base limits to ten friends and a reward limit of
 * two, picks the request, apply and invite texts by device language, and credits coins to the
 * app's player. getInstance stores the object in the inherited static instance, so
 * FriendData.current returns the same object once getInstance has been called.
 */
package system.friend;

import game.Player;

import java.util.Vector;

import ralrarex.android.util.Language;

import main.AppData;

import system.RalrarexText;
import system.friend.ui.FriendData;

public class MyFriend extends FriendData
{

    protected MyFriend()
    {
        maxFriends = 10;
        // Both branches fill the same fields, with requestTitle and applyTitle sharing one string;
        // each invite text keeps a <0> placeholder ahead of the appended download address.
        if (Language.isJapanese())
        {
            requestTitle = applyTitle = RalrarexText.localize("\u670b\u53cb\u7533\u8bf7 \u793e\u4ea4\u68a6\u7269\u8bed");
            requestBody = RalrarexText.localize("\u5728\u793e\u4ea4\u68a6\u7269\u8bedfor Android\n\u8fdb\u884c\u4e86\u670b\u53cb\u7533\u8bf7\u54e6!\n\u8bf7\u8ba4\u53ef\u5450\u3002");
            inviteText = (new StringBuilder()).append(RalrarexText.localize("\u5b89\u88c5\u793e\u4ea4\u68a6\u7269\u8bedfor Android\n\u5728\u670b\u53cb\u4e2d\u641c\u7d22\nID\uff1a\u300c<0>\u300d\n\u5450\u3002\n\nDL\u5728\u8fd9\u8fb9\n")).append("http://game-site.example/friend/?gm=99&dl=store").toString();
        } else
        {
            requestTitle = applyTitle = RalrarexText.localize("Friend Request (Dream House Days)");
            requestBody = RalrarexText.localize("I'd like to be friends in Dream House Days for Android. Please approve my request!");
            inviteText = (new StringBuilder()).append(RalrarexText.localize("Try Dream House Days for Android and search for the ID \"<0>\" to find me.<br><br>You can download the app here:<br>")).append("http://game-site.example/friend/?gm=99&dl=store").toString();
        }
        // playTimeUnit and maxCount equal the base defaults; only rewardLimit differs, 2 against
        // 1.
        playTimeUnit = 40;
        maxCount = 20;
        rewardLimit = 2;
    }

    public static MyFriend getInstance()
    {
        // Created on first use; the cast relies on instance being filled here, the only place in
        // the shown code that assigns it.
        if (instance == null)
        {
            instance = new MyFriend();
        }
        return (MyFriend)instance;
    }

    public static void grantCoins(int i)
    {
        // Credits the given amount through the player's coin history under the NET type.
        AppData.getInstance().player.addCoins(i, Player.CoinHistoryType.NET);
    }

    @Override
    public final Vector fetchFriends()
    {
        return super.fetchFriends();
    }
}
