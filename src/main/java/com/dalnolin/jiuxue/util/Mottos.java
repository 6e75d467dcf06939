/*
 * Fixed list of seven study mottos; a \n inside an entry marks a line break.
 */
package com.dalnolin.jiuxue.util;

public final class Mottos {
    public static final String[] mottos = {
            "盛年不重来，一日难再晨\n及时当勉励，岁月不待人",
            "少年辛苦终身事，莫向光阴惰寸功",
            "学非探其花,要自拨其根",
            "重复是学习之母",
            "青春须早为，岂能长少年",
            "博学之，审问之，慎思之，明辨之，笃行之",
            "不登高山，不知天之高也\n不临深溪，不知地之厚也"
    };
}
