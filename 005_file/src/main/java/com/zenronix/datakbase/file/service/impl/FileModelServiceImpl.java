/*
 * Stores and looks up file records through the injected repository, and uses the MD5 digest as the
 * deduplication key: saving a digest that is already stored returns the existing path instead of
 * inserting. Path lookups return the string "-1" when nothing usable is found. The repository is
 * the only state, so each method is one or two repository calls. Listing is offered whole or
 * paged, with the paged form sorted newest first by createTime.
 */
package com.zenronix.datakbase.file.service.impl;

import com.zenronix.datakbase.file.dao.FileModelRepository;
import com.zenronix.datakbase.file.model.FileModel;
import com.zenronix.datakbase.file.service.FileModelService;
import com.zenronix.datakbase.file.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class FileModelServiceImpl implements FileModelService{
    private Logger logger = LoggerFactory.getLogger(FileModelServiceImpl.class);

    @Autowired
    private FileModelRepository fileModelRepository;

    @Override
    public String  checkMD5(String fileMD5) {
        // A blank digest skips the lookup and falls through to "-1".
        if(Utils.isNotBlank(fileMD5)){
            FileModel fileModel = fileModelRepository.findByMD5(fileMD5);

            // A record whose path is blank counts as absent, so it also yields "-1".
            if(null!=fileModel && Utils.isNotBlank(fileModel.getPath())){
                return  fileModel.getPath();
            }
        }
        return "-1";
    }

    @Override
    public String saveFileModel(FileModel fileModel) {
        //根据md5，查出对应的path
        FileModel has = fileModelRepository.findByMD5(fileModel.getMD5());
        // When the digest is already stored, the incoming model is not saved and its fields are
        // discarded; the caller gets the existing path.
        if(null!=has){
            return has.getPath();
        }
        FileModel response =  fileModelRepository.save(fileModel);
        if(null==response){
            return "-1";
        }else {
            return response.getPath();
        }
    }

    @Override
    public boolean deleteFileModel(Long id) {
        // The existence check means a missing id is not passed to deleteById; the method returns
        // true either way.
        if(fileModelRepository.existsById(id)){
            fileModelRepository.deleteById(id);
        }

        return true;
    }

    @Override
    public boolean deleteFileModelByMD5(String MD5) {

        // Deletion goes through the matched record's id; an unknown digest deletes nothing and
        // still returns true.
        FileModel deleteModel=fileModelRepository.findByMD5(MD5);
        if(null!=deleteModel){
            fileModelRepository.deleteById(deleteModel.getId());
        }

        return true;
    }

    @Override
    public FileModel findFileModel(Long id) {
        FileModel fileModel = fileModelRepository.getOne(id);
        return fileModel;

    }

    @Override
    public FileModel findFileModelByMD5(String MD5) {
        FileModel fileModel = fileModelRepository.findByMD5(MD5);
        return fileModel;
    }

    @Override
    public boolean updateFileModel(FileModel fileModel) {
        // The result is true whenever save hands back a non-null entity.
        FileModel response =  fileModelRepository.save(fileModel);

        if(null!=response){
            return  true;
        }
        return false;
    }

    @Override
    public List<FileModel> getAllFile() {
        Iterable<FileModel> fileModelIterable =   fileModelRepository.findAll();
        List<FileModel> fileModelList = new ArrayList<>();
        fileModelIterable.forEach(fileModel -> {
            fileModelList.add(fileModel);
        });
        return fileModelList;
    }

    @Override
    public Map<String, Object> getAllFile(Integer page, Integer pageSize) {
        Sort sort=new Sort(Sort.Direction.DESC,"createTime");
        // The page number is 1-based. For example, page 1 becomes index 0. A page below 1 gives a
        // negative index, which PageRequest rejects.
        Pageable pageable = new PageRequest(page-1,pageSize,sort);
        Page<FileModel> fileModelPage = fileModelRepository.findAll(pageable);
        Map<String,Object> pageInfo = new HashMap<>();
        pageInfo.put("list",fileModelPage.getContent());
        // count is the number of items on this page, and totalCount is the number across all
        // pages. For example, 25 records with pageSize 10 and page 3 give count 5, totalCount 25
        // and totalPages 3.
        pageInfo.put("count",fileModelPage.getContent().size());
        pageInfo.put("totalCount",fileModelPage.getTotalElements());
        pageInfo.put("totalPages",fileModelPage.getTotalPages());
        return pageInfo;
    }


    @Override
    public boolean setUseAble(Long id, boolean able) {
        // An unknown id returns false and saves nothing.
        FileModel fileModel =  fileModelRepository.findById(id).orElse(null);
        if(null != fileModel){
            fileModel.setUseAble(able);
            fileModelRepository.save(fileModel);
            return true;
        }
        return false;
    }


    @Override
    public List<Long> exportFileModels(List<String> MD5List,String destDirPath) throws IOException {
        // A null or empty list returns null rather than an empty list.
        if(null==MD5List || MD5List.isEmpty()){
            return null;
        }
        List<Long> idList = new ArrayList<>();

        // Only digests that have a record contribute an id, so the result can be shorter than the
        // input.
        List<FileModel> fileModels = fileModelRepository.findByMD5List(MD5List);
        if(null!=fileModels && !fileModels.isEmpty()){
            for(FileModel fileModel:fileModels){
                idList.add(fileModel.getId());
            }
        }

        return idList;
    }



}
