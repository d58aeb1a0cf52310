-- Stand-in for the host platform: the host's own tables (materials, base data the stock-up filters
-- pick from, permission grants).
create table t_bd_material (fid bigint primary key, fnumber varchar(50), fname varchar(100),
    fofferingcode bigint references t_mds_offering(fid));
create table t_bd_customer (fid bigint primary key, fnumber varchar(50), fname varchar(100));
create table t_bd_mrtype (fid bigint primary key, fnumber varchar(50), fname varchar(100));
create table t_bd_checktype (fid bigint primary key, fnumber varchar(50), fname varchar(100));
create table t_bd_schdstatus (fid bigint primary key, fnumber varchar(50), fname varchar(100));
create table t_bd_projectstatus (fid bigint primary key, fnumber varchar(50), fname varchar(100));
create table t_perm_grant (fuserid bigint, fappid varchar(50), fentity varchar(100), fpermitem varchar(50));
