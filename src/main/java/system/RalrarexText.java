/*
 * Localizes UI text. Language.translate is tried first. If it returns the same object and the
 * language is not Japanese, the string is looked up in a built-in table of source/English pairs
 * after its line breaks become <br>. The table is normalized in place on the first lookup that
 * reaches it, tracked by a static flag. The two formatting helpers localize first and then fill
 * placeholder tags through StringUtil.
 */
package system;

import ralrarex.android.util.Language;
import ralrarex.android.util.StringUtil;

public class RalrarexText {
    /**
     * False until the first table lookup has rewritten every cell; it is never reset.
     */
    private static boolean initialized;
    /**
     * Each row pairs a source string (index 0) with its English text (index 1). Only the first row
     * whose source matches is used, so of the two identical rows mapping to "Message", the first
     * wins. Tags such as <0> and <1> are kept in the English text for the localizeWith helpers to
     * fill.
     */
    private static String[][] transcriptions = new String[][]{
            {"画面变宽<br>而且<co=60,100,200>还可以</co>横向<br>回转!", "<po=c>The display area is now larger and can also be viewed in <co=3366ff>landscape mode</co>!"},
            {"广告顺利地解除了！", "You've successfully removed ads from the game!"},
            {"而且，对应画面回转!!从菜单｢系统｣-｢设定变更｣可以切换ON/OFF。", "You can also rotate the display if your device supports it! Toggle this on or off via \"System\" > \"Options.\""},
            {"换个画面换个心情<br>继续进行经营吧!", "Maybe the new display will offer fresh perspectives on the game! Enjoy!"},
            {"请同意通信并确认电波后再次启动。\n通信OFF的情况下会有一部分机能无法使用。", "Please ensure connections are enabled, check your signal, and restart the app. Some features may be inaccessible with connections disabled."},
            {"信息", "Message"},
            {"信息", "Message"},
            {"通信中", "Transmitting"},
            {"了解", "OK"},
            {"欢迎光临", "Welcome!"},
            {"卖光了", "Sold Out"},
            {"呵呵呵呵。\n选哪个呢", "Heh heh. Which do you want?"},
            {"通信失败", "A communication error occurred."},
            {"道具的购入", "Buy Items"},
            {"阅读利用规约(必读)", "Read Terms of Use (Required)"},
            {"同意规约移动到市场", "Accept terms and go to Google Play."},
            {"购入有再启动游戏将获得", "Restart after purchase to claim items."},
            {"去购买", "Proceed"},
            {"同意规约去购买", "Accept terms and proceed"},
            {"报告", "Alert"},
            {"道具顺利\n到达了", "Your purchase is here!"},
            {"要入哪家店呢", "Select a Shop"},
            {"南瓜商会", "Pumpkin Products"},
            {"票券店铺", "Ticket Shop"},
            {"哦…<br>和本部的<co=60,100,200>通信</co>失败了。", "Oh, dear... We <co=60,100,200>can't seem to contact</co> corporate HQ."},
            {"确认电波与通信的状态<br>再返回一次店铺后…", "Come back to the shop after checking your signal and communications status."},
            {"会陈列出本来应有的精美商品哦。", "Our usual impressive selection of products should be available to you then."},
            {"于是…<br>等候您的再次光临。", "We'll be waiting!"},
            {"这里是在世界范围也超稀有的<br>贩售｢硬币｣的店铺。", "Here we sell tickets--premium items not easily found anywhere else in the world."},
            {"因为价格不菲请深思熟虑后再购买吧。", "They're a bit pricey, so think carefully before buying, okay?"},
            {"呵呵呵。", "Heh heh."},
            {"呵呵呵<br>欢迎光临。", "Welcome!"},
            {"啊，真是遗憾<br>那个<co=60,100,200>卖光了</co>。<br>请看看商品吧。", "Ah, unfortunately we're <co=60,100,200>sold out</co> of that, but please have a look at our other offerings."},
            {"超越了票券的最大限度<0>枚。", "You can't exceed <0> tickets."},
            {"哦，眼光真高呢。", "Ah, an excellent choice."},
            {"这是<co=60,100,200>通过现实金钱购买的</co>出色的商品。", "This wonderful item can only be purchased with <co=60,100,200>actual, real-life money</co>."},
            {"小孩子<co=60,100,200>请在监护人</co>确认后再进行购买。呵呵呵。", "Children must check with a <co=60,100,200>parent or guardian</co> before making purchases."},
            {"这之后也随时欢迎您的光临。", "This shop will be open at all times now, so stop by anytime."},
            {"呵呵呵<br>请再来。", "Come again!"},
            {"<0>", "<0>"},
            {"游戏 <0>时<1>分", "Play time: <0> hr <1> min"},
            {"尝试申请", "Friend Request"},
            {"散落于全国的用户<br>作为朋友最大可登陆<0>人<br>。<br>根据朋友的合计游戏时<br>会在启动时收到<br>奖励。询问ID尝试跟朋友<br>申请吧。", "You can register up to five<br>friends. You'll earn bonuses<br>at game startup based on their<br>total play time. Ask friends for<br>their IDs to add them."},
            {"昵称", "Nickname"},
            {"昵称 ", "nickname"},
            {"请输入昵称", "Enter a nickname."},
            {"请不要输入空白", "Nickname cannot include spaces."},
            {"存在无法利用的文字", "Contains one or more unusable characters."},
            {"朋友的ID", "Friend's ID"},
            {"朋友的ID ", "friend's ID"},
            {"请输入朋友ID", "Enter your friend's ID."},
            {"恭喜!有<br>新<co=60,100,200>朋友</co>登录得到了奖励!", "Congratulations! You get a bonus for registering a new <co=60,100,200>friend</co>!"},
            {"一起玩的话…感觉以后也会发生好事!", "If you both continue playing, you'll earn more bonuses in the future!"},
            {"顺带一提<co=255,0,0>请不要删除</co>软件。删除后朋友会全部消失无法复原。", "By the way, <co=255,0,0>don't delete this app</co> or all of your friend data will be lost for good."},
            {"在游戏前", "Getting Started"},
            {"请输入你的昵称", "Please enter your nickname."},
            {"点击这里", "Tap here"},
            {"※之后可以改变※", "It can be changed later."},
            {"OK", "OK"},
            {"请输入新的昵称", "Enter a new nickname."},
            {"<0>  <1>时 <2>分", "<0>  <1> hr <2> min"},
            {"上次起动时间", "Last Played"},
            {"累计", "Total:"},
            {"<0>时<1>分", "<0> hr <1> min"},
            {"的申请。", "has sent a friend request."},
            {"他<0>件", "<0> other(s)"},
            {"寻找朋友", "Find a friend"},
            {"朋友说明", "Help"},
            {"告知ID", "Share ID"},
            {"你的ID在这边(请点击)", "Your ID (tap to share)"},
            {"搜索在这边", "Search here"},
            {"输入到这里", "Enter here"},
            {"搜索", "Search"},
            {"确认", "Message"},
            {"认可需要时间", "Approval may take time."},
            {"进行申请", "Request"},
            {"停止", "Cancel"},
            {"申请了。", "Friend request sent to"},
            {"请等待认可", "Please wait for approval."},
            {"告诉朋友吧", "Message"},
            {"关闭", "Close"},
            {"反应需要时间", "Updates may take time."},
            {"承认", "Approve"},
            {"拒绝", "Decline"},
            {"朋友的承認", "Friend Added"},
            {"朋友增加", "New Friend"},
            {"许可了<co=0070FF><0></co><br>。", "<co=0070FF><0></co><br>added."},
            {"随着游戏的进展说不定有奖励哦", "You may receive bonuses."},
            {"※不会通知对方※", "The player will not be notified."},
            {"删除", "Delete"},
            {"返回", "Back"},
            {"<0>\n删除吗", "Delete<br><0>?"},
            {"关于朋友", "About Friends"},
            {"朋友奖励(<0>分毎)", "Friend Bonus (every <0> min)"},
            {"从朋友 <co=254,233,1><0></co>时<co=254,233,1><1></co>分 取得", "You got a friend bonus of <co=254,233,1><0></co> hr <co=254,233,1><1></co> min."},
            {"(最大)", "(Max)"},
            {"收取", "Claim"},
            {"下次再说", "Next Time"},
            {"朋友奖励GET", "Friend Bonus"},
            {"<co=0070FF>票券<0>枚</co><br>获得。", "You got<br><co=0070FF><0> tickets</co>."},
            {"朋友奖励", "Friend Bonus"},
            {"朋友<co=254,233,1><0>人</co>增加了!", "New friends: <co=254,233,1><0></co>"},
            {"<co=0,128,255><0></co>成为<br>朋友!", "You've added<br><co=0,128,255><0></co>!"},
            {"无法通信。|请确认设定|过一段时间再挑战吧。&朋友最多可登录<friend_max>人", "Transmission failed. Check your settings and try again later."},
            {"辅助专用\n请输入店铺代号", "请输入店铺代号"},
            {"店铺代号", "店铺代号"},
            {"接收储存数据", "接收储存数据"},
            {"辅助专用\n请输入询问代码", "辅助专用\n请输入询问代码"},
            {"询问代码", "询问代码"},
            {"推荐软件情报", "Recommended Apps"},
            {"前往标题画面", "Go to Title Screen"},
            {"跟朋友介绍软件", "Invite your friends!"},
            {"0P无法登陆。", "You can't register 0 points."},
            {"<0>无法登陆。", "You can't register <0>."},
            {"进行软件版本升级", "进行软件版本升级"}};

    public static String localize(String str) {
        String translated = Language.translate(str);
        // Identity comparison: the string counts as translated only when translate returns a
        // different object, so an equal but separate string is also returned as translated.
        if (translated != str) {
            return translated;
        }
        // For Japanese, the source text comes back unchanged, and the table is neither normalized
        // nor searched.
        if (Language.isJapanese()) {
            return str;
        }
        // line breaks in the table are converted to <br> once
        if (!initialized) {
            // Rewrites both columns in place. For example, the row that starts "请同意通信" has a \n in
            // its source, which becomes <br>, while its English cell has none and stays as it is.
            for (int i = 0; i < transcriptions.length; i++) {
                for (int i2 = 0; i2 < transcriptions[i].length; i2++) {
                    transcriptions[i][i2] = StringUtil.replaceAll(transcriptions[i][i2], "\n", "<br>");
                }
            }
            // Set only after the full pass, so later calls skip the rewrite and every cell is
            // converted once.
            initialized = true;
        }
        // The caller's string is normalized the same way so that it can match. A call with "A\nB"
        // becomes "A<br>B", which equals a table key that held "A\nB" before the rewrite.
        String replaceAll = StringUtil.replaceAll(str, "\n", "<br>");
        for (int i3 = 0; i3 < transcriptions.length; i3++) {
            // The length guard skips rows without an English column, and break stops at the first
            // match.
            if (1 < transcriptions[i3].length && transcriptions[i3][0].equals(replaceAll)) {
                str = transcriptions[i3][1];
                break;
            }
        }
        // With no match, the original str is returned, not the <br> form, so an unmatched string
        // keeps its \n.
        return str;
    }

    public static String localizeWithInt(String str, int i) {
        // Localizes first, then passes String.valueOf(i) as the tag value, so 5 is filled in as
        // "5".
        return StringUtil.replaceTagsWithLanguage(localize(str), String.valueOf(i));
    }

    /**
     * Same as localizeWithInt, but the tag value is given as text.
     */
    public static String localizeWithString(String str, String str2) {
        return StringUtil.replaceTagsWithLanguage(localize(str), str2);
    }
}
