-- The app's own tables. Entity x is table t_x, property p is column fp, id is fid.
create table t_mds_productgroup (fid bigint primary key, fnumber varchar(50), fname varchar(100), fcategory varchar(30),
    fparent bigint references t_mds_productgroup(fid));
create table t_mds_offering (fid bigint primary key, fnumber varchar(50), fname varchar(100),
    fgroup bigint references t_mds_productgroup(fid));
create table t_mds_dmtp (fid bigint primary key, fnumber varchar(50), fname varchar(100));
create table t_mds_vrds (fid bigint primary key, fnumber varchar(50), fvertype varchar(10), fdtype bigint references t_mds_dmtp(fid));
-- snapshots: fid is yyyyMMdd and a three-digit sequence
create domain mds_qty as decimal(23, 10);
create table t_mds_fcdatats_kz (fid bigint primary key, ffcvrnnum bigint references t_mds_vrds(fid));
create table t_mds_fcdatatsentry_kz (fentryid bigint auto_increment primary key, fid bigint references t_mds_fcdatats_kz(fid),
    fmaterialid bigint,
    fqty1 mds_qty, fqty2 mds_qty, fqty3 mds_qty, fqty4 mds_qty, fqty5 mds_qty, fqty6 mds_qty, fqty7 mds_qty, fqty8 mds_qty,
    fqty9 mds_qty, fqty10 mds_qty, fqty11 mds_qty, fqty12 mds_qty, fqty13 mds_qty, fqty14 mds_qty, fqty15 mds_qty,
    fqty16 mds_qty, fqty17 mds_qty, fqty18 mds_qty, fqty19 mds_qty, fqty20 mds_qty, fqty21 mds_qty, fqty22 mds_qty,
    fqty23 mds_qty, fqty24 mds_qty, fqty25 mds_qty, fqty26 mds_qty, fqty27 mds_qty, fqty28 mds_qty, fqty29 mds_qty,
    fqty30 mds_qty, fqty31 mds_qty, fqty32 mds_qty, fqty33 mds_qty, fqty34 mds_qty, fqty35 mds_qty, fqty36 mds_qty,
    fqty37 mds_qty, fqty38 mds_qty, fqty39 mds_qty, fqty40 mds_qty, fqty41 mds_qty, fqty42 mds_qty, fqty43 mds_qty,
    fqty44 mds_qty, fqty45 mds_qty, fqty46 mds_qty, fqty47 mds_qty, fqty48 mds_qty, fqty49 mds_qty, fqty50 mds_qty,
    fqty51 mds_qty, fqty52 mds_qty, fqty53 mds_qty, fqty54 mds_qty, fqty55 mds_qty, fqty56 mds_qty, fqty57 mds_qty,
    fqty58 mds_qty, fqty59 mds_qty, fqty60 mds_qty, fqty61 mds_qty, fqty62 mds_qty, fqty63 mds_qty, fqty64 mds_qty,
    fqty65 mds_qty, fqty66 mds_qty, fqty67 mds_qty, fqty68 mds_qty, fqty69 mds_qty, fqty70 mds_qty, fqty71 mds_qty,
    fqty72 mds_qty, fqty73 mds_qty, fqty74 mds_qty, fqty75 mds_qty, fqty76 mds_qty, fqty77 mds_qty, fqty78 mds_qty,
    fqty79 mds_qty, fqty80 mds_qty, fqty81 mds_qty, fqty82 mds_qty, fqty83 mds_qty, fqty84 mds_qty, fqty85 mds_qty,
    fqty86 mds_qty, fqty87 mds_qty, fqty88 mds_qty, fqty89 mds_qty, fqty90 mds_qty, fqty91 mds_qty, fqty92 mds_qty,
    fqty93 mds_qty, fqty94 mds_qty, fqty95 mds_qty, fqty96 mds_qty, fqty97 mds_qty, fqty98 mds_qty, fqty99 mds_qty,
    fqty100 mds_qty, fqty101 mds_qty, fqty102 mds_qty, fqty103 mds_qty, fqty104 mds_qty, fqty105 mds_qty,
    fqty106 mds_qty, fqty107 mds_qty, fqty108 mds_qty, fqty109 mds_qty, fqty110 mds_qty, fqty111 mds_qty, fqty112 mds_qty,
    fqty113 mds_qty, fqty114 mds_qty, fqty115 mds_qty, fqty116 mds_qty, fqty117 mds_qty, fqty118 mds_qty,
    fqty119 mds_qty, fqty120 mds_qty, fqty121 mds_qty, fqty122 mds_qty, fqty123 mds_qty, fqty124 mds_qty, fqty125 mds_qty,
    fqty126 mds_qty, fqty127 mds_qty, fqty128 mds_qty, fqty129 mds_qty, fqty130 mds_qty, fqty131 mds_qty,
    fqty132 mds_qty, fqty133 mds_qty, fqty134 mds_qty, fqty135 mds_qty, fqty136 mds_qty, fqty137 mds_qty, fqty138 mds_qty,
    fqty139 mds_qty, fqty140 mds_qty, fqty141 mds_qty, fqty142 mds_qty, fqty143 mds_qty, fqty144 mds_qty,
    fqty145 mds_qty, fqty146 mds_qty, fqty147 mds_qty, fqty148 mds_qty, fqty149 mds_qty, fqty150 mds_qty);
create table t_mds_dateentry_kz (fentryid bigint auto_increment primary key, fid bigint references t_mds_fcdatats_kz(fid),
    ffieldkey varchar(20), ftargetdate date);
-- the snapshot version list
create view t_mds_mdsplandatahistory as select fid, ffcvrnnum from t_mds_fcdatats_kz;
create table t_mds_plandatafields (fid bigint auto_increment primary key, ftype varchar(10), falias varchar(50), ffieldname varchar(50));
create table t_mds_stockupstatus (fid bigint primary key, fnumber varchar(50), fname varchar(100));
create table t_mds_datafetchset (fid bigint primary key, fnumber varchar(50), fname varchar(100), fentity varchar(100),
    ffields varchar(2000));
create table t_mds_stockupscheme (fid bigint primary key, fnumber varchar(50), fname varchar(100), fstatus char(1), fenable char(1),
    fcreatetime timestamp, fdatafetchset bigint references t_mds_datafetchset(fid));
create table t_mds_stockupstatusrule (fid bigint primary key, fseq int, ffield varchar(50), fcondition varchar(1000),
    fstatus bigint references t_mds_stockupstatus(fid));
create table t_mds_stockuprecord (fid bigint auto_increment primary key, fplanid bigint, fprojectid bigint,
    fpolarisstatus bigint, fcabinconfig bigint, fbackupbom bigint, fbackuphis bigint, fbackupcustmor bigint,
    unique (fplanid, fprojectid));
create table t_mds_stockupadjust (fid bigint auto_increment primary key, ffield varchar(50), fbeforestatus bigint,
    fafterstatus bigint, freason varchar(500), fplanid bigint, fprojectid bigint, fcreatetime timestamp default current_timestamp);
