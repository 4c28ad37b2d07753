package unnamed

class bz9 {
    @JvmField
    var element: Int = 0
}

object o5d {
    fun I(tabLayout: pdb.app.base.wigets.DividerTabLayout, index: Int) {
        tabLayout.select(index)
    }
}
