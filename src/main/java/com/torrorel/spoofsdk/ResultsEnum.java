/*
 * Maps named result states to integer codes stored in value. The codes are not in declaration
 * order, so a lookup by code must search by value rather than rely on ordinal.
 */
package com.torrorel.spoofsdk;

enum ResultsEnum {
    PackegeNameLocked(301),
    DateExpiredLocked(302),
    OSErrorPackageName(501),
    LandmarkModelLoadingError(502),
    GazeModelLoadingError(503),
    DetectionModelLoadingError(504),
    PosError(100),
    GazeError(101),
    Ignore(102),
    FaceNotInRect(103),
    FaceNotFind(104),
    moveCloser(105),
    moveFar(106),
    getFit(107),
    GazePoseError(108),
    MultiFaceError(109),
    NotInitedSDK(400),
    NullImage(401),
    ImageSizeConflict(402),
    UnsupportedImageChannel(403),
    Success(200),
    AlreadyInited(201);

    public final int value;

    ResultsEnum(int n) {
        this.value = n;
    }
}
