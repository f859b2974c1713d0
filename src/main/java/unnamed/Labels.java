/*
 * Holds static Chinese UI text: sound names, about and help lines, fruit and plant names, and
 * scripted dialog pages. It also builds description strings for the seed and plant screens by
 * joining those names with prices, levels, costs and attack values read from GameState. In every
 * builder, the type argument is the index into the matching name array.
 */
package unnamed;

public final class Labels {

    /**
     * Two entries, so only indexes 0 and 1 are valid.
     */
    static final String[] soundNames = {"ui","fight"};
    // 公司信息
    static String[] aboutLines = {"业务名称:","保卫菜园之收获季节",
                                   "公司名称:",
                                   "示例互动",
                                   "娱乐工作室",
                                   "公司网址:",
                                   "www.company.example",
                                   "客服电话:",
                                   "4000000000","13000000000","13000000001",
                                   "客服E-mail:",
                                   "service@company.example",
                                   "版本号:1.0.0"
                                      };


    // 游戏简介
    static String[] helpLines={"游戏介绍：","小动物们无意间发现了","人类的农场，从此他们","把注意力集中到了农作","物身上。大批的动物明","目张胆的到各个菜园去","偷菜，我们的菜园也未","能幸免于难。菜园主人","为了保护自己的财产引","进了多种能够克制小动","物的植物，在它们偷菜","的必经之路上设下埋伏","，准备利用这些植物保","护自己的农作物。",
    						 "操作说明：","左软键：","下方功能条左侧功能","或确定","右软键：","下方功能条右侧功能","上方向键或2键：","向上移动光标。","左方向键或4键：","向左移动光标，","或向左移动屏幕。","确定键或5键：","确定","右方向键或6键：","向右移动光标，","或向右移动屏幕。","下方向键或8键：","向下移动光标。",
                             "0键：发射植物原子弹。"};

    // 收成名称
    static String[] seedNames={"草莓","西瓜","荔枝","芒果","火龙果"};
    // 植物名称
    static String[] towerNames = {"蘑菇射手","葵花射手","寒冰菇","蘑菇狙击手","火焰花","植物原子弹","食人花"};

    /**
     * Builds the seed text for a fruit; type indexes seedNames (0 to 4), and any other value
     * throws before anything is appended.
     */
    static String seedInfo(int type) {
        StringBuffer des = new StringBuffer();
        des.append(seedNames[type]);
        des.append("：种子价格");
        // Both prices use the same type index. For example, type 1 gives the watermelon name
        // followed by getSeedPrice(1) and getHarvestPrice(1).
        des.append(GameState.getSeedPrice(type));
        des.append("金币。成熟后，收获价格");
        des.append(GameState.getHarvestPrice(type));
        des.append("金币。");
        return des.toString();
    }

    /**
     * type indexes towerNames (0 to 6); attack power is looked up with type + 5, and a second
     * argument of 0 gives the current value. For example, type 3 reads getAttackPower(8,0).
     */
    static String towerInfo(int type) {
        StringBuffer des = new StringBuffer(towerNames[type]);

        // No default case is needed, because an out-of-range type already throws when towerNames
        // is indexed above.
        switch (type) {
        case 0:
            des.append("：攻击力");
            des.append(GameState.getAttackPower(5,0));
            des.append("，单体攻击，攻击范围小。");
            break;
        case 1:
            des.append("：攻击力");
            des.append(GameState.getAttackPower(6,0));
            des.append("，多重攻击，攻击范围小。");
            break;
        case 2:
            des.append("：攻击力");
            des.append(GameState.getAttackPower(7,0));
            des.append("，范围攻击，攻击范围小，攻击敌人造成减速效果。");
            break;
        case 3:
            des.append("：攻击力");
            des.append(GameState.getAttackPower(8,0));
            des.append("，单体攻击，攻击范围大。");
            break;
        case 4:
            des.append("：攻击力");
            des.append(GameState.getAttackPower(9,0));
            des.append("，范围攻击，攻击范围小，可对敌人造成持续伤害。");
            break;
        case 5:
            des.append("：攻击力");
            des.append(GameState.getAttackPower(10,0));
            des.append("，范围攻击，攻击范围大。");
            break;
        case 6:
            des.append("：必杀攻击，单体攻击，攻击范围小。");
            break;
          }
        return des.toString();
    }

    /**
     * Builds the upgrade text for a plant. Level and cost are looked up with type + 1 (1 to 7),
     * while attack uses type + 5, with a second argument of 1 giving the value after upgrading.
     * For example, type 0 reads getPlantLevel(1), getUpgradeCost(1), getAttackPower(5,0) and
     * getAttackPower(5,1). Types 2, 4, 5 and 6 describe the upgrade gain as fixed text instead of
     * a computed value.
     */
    static String towerUpgradeInfo(int type) {
        StringBuffer des = new StringBuffer(towerNames[type]);

        des.append("：当前等级 ");
        switch (type) {
        case 0:
            des.append(GameState.getPlantLevel(1));
            des.append(" 级。");
            des.append("攻击力");
            des.append(GameState.getAttackPower(5,0));
            des.append("。升级需消耗");
            des.append(GameState.getUpgradeCost(1));
            des.append("金币。升级后攻击力");
            des.append(GameState.getAttackPower(5,1));
            des.append("。");
            break;
        case 1:
            des.append(GameState.getPlantLevel(2));
            des.append(" 级。");
            des.append("攻击力");
            des.append(GameState.getAttackPower(6,0));
            des.append("。升级需消耗");
            des.append(GameState.getUpgradeCost(2));
            des.append("金币。升级后攻击力");
            des.append(GameState.getAttackPower(6,1));
            des.append("。");
            break;
        case 2:
            des.append(GameState.getPlantLevel(3));
            des.append(" 级。");
            des.append("攻击力");
            des.append(GameState.getAttackPower(7,0));
            des.append("。升级需消耗");
            des.append(GameState.getUpgradeCost(3));
            des.append("金币。升级后减速效果提升1%。");
            break;
        case 3:
            des.append(GameState.getPlantLevel(4));
            des.append(" 级。");
            des.append("攻击力");
            des.append(GameState.getAttackPower(8,0));
            des.append("。升级需消耗");
            des.append(GameState.getUpgradeCost(4));
            des.append("金币。升级后攻击力");
            des.append(GameState.getAttackPower(8,1));
            des.append("。");
            break;
        case 4:
            des.append(GameState.getPlantLevel(5));
            des.append(" 级。");
            des.append("攻击力");
            des.append(GameState.getAttackPower(9,0));
            des.append("。升级需消耗");
            des.append(GameState.getUpgradeCost(5));
            des.append("金币。升级后灼伤效果增加10点伤害。");
            break;
        case 5:
            des.append(GameState.getPlantLevel(6));
            des.append(" 级。");
            des.append("攻击力");
            des.append(GameState.getAttackPower(10,0));
            des.append("。升级需消耗");
            des.append(GameState.getUpgradeCost(6));
            des.append("金币。升级后冷却时间减少0.5秒。");
            break;
        // No attack value is shown here, matching towerInfo.
        case 6:
            des.append(GameState.getPlantLevel(7));
            des.append(" 级");
            des.append("。升级需消耗");
            des.append(GameState.getUpgradeCost(7));
            des.append("金币。升级后冷却时间减少0.5秒。");
            break;
          }
        return des.toString();
    }

    /**
     * Each row is one dialog made of one or more pages. Rows 0 and 1 are two versions of the
     * helper's introduction, addressed to a male and a female player. Row 2 holds two pages of
     * planting guidance. These are followed by the tower guide, the victory line and the unlock
     * notice.
     */
    static String[][] dialogs = {

        // 助手自我介绍
        {"帅哥你好啊，我是菜园保护协会的莉莉。听说你要耕种菜园，为了确保你的作物不被动物们偷走，特来协助，别赶我走啊，我可知道很多事情哦！"},
        {"美女你好啊，我是菜园保护协会的默默。听说你要耕种菜园，为了确保你的作物不被动物们偷走，特来协助，别赶我走啊，我可知道很多事情哦！"},

        // 播种指导
        {"勤劳的菜园主人让我们来种植作物吧！首先在工具栏中选择植物种子，然后把他们种在地里。要种满4株植物哦！",
         "当你种下农作物后左下角的开始键便会变亮。按左软键开始激烈的菜园保卫战吧！"},

        // 城塔导引
        {"天啊！动物们要来偷菜了，勇敢的菜园主人快种下防御炮塔植物阻止它们入侵！在左侧工具栏选择炮塔植物，方向键选择种植区域，确定键种植炮塔植物，种植炮塔消耗叶币，消灭来袭的动物会得到叶币。"},

        // 完成全部的战斗
        {"菜园主人你真厉害，消灭了所有偷菜的动物！"},

        // 解锁炮塔导引
        {"恭喜你获得了新的农作物和炮塔，再接再厉吧！进入防御升级界面后可升级炮塔，升级消耗金币。"}

    };
}
