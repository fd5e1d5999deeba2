package jobs

/** Where an image decode job reads and writes its disk cache. */
interface JobSource
