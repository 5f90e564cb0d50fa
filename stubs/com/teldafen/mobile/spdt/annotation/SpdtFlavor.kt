// Stand-in for the spdt flavour library's flavours (not available here).
package com.teldafen.mobile.spdt.annotation

interface SpdtFlavor

class VIVO : SpdtFlavor
class ANCHORVIVO : SpdtFlavor
class HEYTAP : SpdtFlavor
class ANCHORHEYTAP : SpdtFlavor
class MEIPAI : SpdtFlavor
